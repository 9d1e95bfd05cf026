/*
 * Holds an editable 2D map made of sectors built on shared vertexes and lines, plus lights, sector
 * specials and scripts, and keeps a selection and a pending redraw region that tell registered
 * listeners what changed. Editing methods such as addSector, mergeVertexes, splitLine and the move
 * methods share vertexes and lines between neighbouring sectors by looking them up by coordinates,
 * and after removals and merges they purge vertexes and lines that no sector still uses. Many
 * edits take a flag that either adds their bounds to the cached clip, to be sent later by
 * notifyListenersFromCachedClip, or notifies listeners at once. The whole map saves and loads
 * through Java serialization, rebuilding texture indexes from stored names. It also exports to and
 * imports from a fixed binary layout of counts followed by records that refer to each other by
 * list position.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Vertex and Line compare equal by coordinates, so Vector lookups on vertexes and lines (indexOf,
 * contains, removeElement) match by position. hasVertex and hasVertRef match by identity instead,
 * and several methods below depend on which of the two they use.
 */
public class Map implements Serializable {
    public static final String JSFMAP_EXT = "jsf";
    public static final String DGMAP_EXT = "zon";
    public static final long serialVersionUID = 1L;
    public static final int DEF_FLOOR_TEX = 0;
    public static final int DEF_CEILING_TEX = 1;
    public static final int DEF_WALL_TEX = 2;
    public static final int NUM_DEF_TEXS = 3;
    /**
     * Static scratch buffer that readString reads each string's bytes into, shared by all Map
     * instances.
     */
    private static byte[] _strbuf = new byte[1024];
    /**
     * Counter behind Sector.num: addSector pre-increments it, so the first sector added gets 1. It
     * is not transient, so a saved map keeps counting from where it stopped.
     */
    private int LAST_SECTOR_NUM = 0;
    String name = null;
    Vector vertexes = new Vector();
    Vector lines = new Vector();
    Vector sectors = new Vector();
    Vector lights = new Vector();
    Vector sectSpecials = new Vector();
    Vector scripts = new Vector();
    transient boolean drawTransient = false;
    transient Point[] tranPts = {new Point(), new Point()};
    /**
     * Row 0 holds the x and row 1 the y of each point of an outline being drawn, the same layout
     * the Sector(int[][], int) constructor reads; addInProgress fills column numPtsInProg of the
     * 100 available.
     */
    transient int[][] ptsInProg = new int[2][100];
    transient int numPtsInProg = 0;
    transient Point3D[] _rubberBand = null;
    /**
     * Visible region chosen by setUserClip; selections outside it are dropped, and
     * findSelectionsCenter falls back to its center when nothing is selected.
     */
    transient Rectangle _clip = new Rectangle();
    transient Rectangle _transClip = null;
    /**
     * Union of the bounds passed to addCacheClip since the last flush; it only has meaning while
     * _isClipCached is true.
     */
    transient Rectangle _internalNotifyClip = new Rectangle();
    transient int preferredLineSide = 0;
    /**
     * Indexes are transient and readObject rebuilds them from the names in _defaultTexs, so a
     * loaded map resolves its defaults against whatever textures are known at that time.
     */
    private transient int[] _defaultTexIndexes = new int[NUM_DEF_TEXS];
    private String[] _defaultTexs = new String[NUM_DEF_TEXS];
    /**
     * Selected elements in selection order. addSelection admits an element only when it has the
     * same class as the last selected one, so the list never mixes classes, and each member has
     * isSelected set.
     */
    private transient Vector _selected = new Vector();
    /**
     * Transient, so listeners are never saved; readObject starts with empty lists.
     */
    transient Vector listeners = new Vector();
    transient Vector scriptListeners = new Vector();
    Dimension _mapSize = new Dimension();
    Rectangle _mapRect = new Rectangle();
    public boolean _isClipCached = false;

    /**
     * Centers the map rectangle on the origin: width 1000 and height 600 give x from -500 to 500
     * and y from -300 to 300. The user clip is reset to the whole map before size listeners are
     * told.
     */
    public void setMapSize(int width, int height) {
        this._mapSize.setSize(width, height);
        this._mapRect.setBounds(-width / 2, -height / 2, width, height);
        this._clip.setBounds(this._mapRect);
        this._transClip = null;
        notifyListenersSize();
    }

    public int getMapHeightZ() {
        return 4096;
    }

    public Dimension getMapSize() {
        return this._mapSize;
    }

    public Rectangle getMapRect() {
        return this._mapRect;
    }

    public boolean mapContains(Point p) {
        return this._mapRect.contains(p);
    }

    /**
     * Returns false without change when an element of another class is already selected or e is
     * already selected. Otherwise it marks e and returns true. With removeBoundsFromCache true,
     * e's bounds are cached for a later flush; otherwise listeners are notified at once.
     */
    public boolean addSelection(Element e, boolean removeBoundsFromCache) {
        Element el = getLastSelection();
        if (el != null && el.getClass() != e.getClass()) {
            return false;
        }
        if (!this._selected.contains(e)) {
            this._selected.addElement(e);
            e.isSelected = true;
            if (removeBoundsFromCache) {
                addCacheClip(e.getBounds(0));
                return true;
            }
            notifyListeners(e.getBounds(0));
            return true;
        }
        return false;
    }

    public boolean isSelected(Element e) {
        return this._selected.contains(e);
    }

    /**
     * Returns whether e was in the selection. Only then is the flag cleared and e's bounds cached
     * or sent, following the same flag rule as addSelection.
     */
    public boolean removeSelection(Element e, boolean removeBoundsFromCache) {
        boolean res = this._selected.removeElement(e);
        if (res) {
            e.isSelected = false;
            if (removeBoundsFromCache) {
                addCacheClip(e.getBounds(0));
            } else {
                notifyListeners(e.getBounds(0));
            }
        }
        return res;
    }

    /**
     * Passes on the result of the remove or add, so it is false when a class clash blocks adding
     * e.
     */
    public boolean toggleSelection(Element e, boolean removeBoundsFromCache) {
        if (isSelected(e)) {
            return removeSelection(e, removeBoundsFromCache);
        }
        return addSelection(e, removeBoundsFromCache);
    }

    /**
     * Every deselected element's bounds go into the cached clip. With removeBoundsFromCache true
     * they stay cached for the caller to flush; otherwise one notification covers them all.
     * Removing through the iterator keeps the loop valid while the list empties.
     */
    public void clearSelections(boolean removeBoundsFromCache) {
        Iterator it = this._selected.iterator();
        while (it.hasNext()) {
            Element e = (Element) it.next();
            e.isSelected = false;
            addCacheClip(e.getBounds(0));
            it.remove();
        }
        if (!removeBoundsFromCache) {
            notifyListenersFromCachedClip();
        }
    }

    /**
     * The list is empty after clearing, so the class check in addSelection cannot refuse e and the
     * call returns true.
     */
    public boolean setSelection(Element e, boolean removeBoundsFromCache) {
        clearSelections(removeBoundsFromCache);
        return addSelection(e, removeBoundsFromCache);
    }

    public int getNumSelections() {
        return this._selected.size();
    }

    public Element getLastSelection() {
        if (this._selected.size() > 0) {
            return (Element) this._selected.lastElement();
        }
        return null;
    }

    public Element getFirstSelection() {
        if (this._selected.size() > 0) {
            return (Element) this._selected.firstElement();
        }
        return null;
    }

    /**
     * Null when nothing is selected or when the last selection is not a Vertex.
     */
    public Vertex getLastSelectedVertex() {
        Object o = getLastSelection();
        if (o instanceof Vertex) {
            return (Vertex) o;
        }
        return null;
    }

    /**
     * Runs action on each selected element in selection order. An action that selects or deselects
     * changes the list under this Vector iterator, which then throws
     * ConcurrentModificationException.
     */
    public void doSelectionActions(ElementAction action) {
        Iterator it = this._selected.iterator();
        while (it.hasNext()) {
            action.doAction((Element) it.next());
        }
    }

    /**
     * Loops until a selected element's exact class equals type, returning true, or the iterator
     * runs out, returning false. Subclasses do not match, and an empty selection gives false.
     */
    public boolean hasTypeSelected(Class type) {
        Iterator it = this._selected.iterator();
        do {
            if (!it.hasNext()) {
                return false;
            }
        } while (it.next().getClass() != type);
        return true;
    }

    /**
     * Stores the given rectangle itself, then deselects each element whose bounds miss it. Those
     * bounds are not cached, and listeners get null as the clip.
     */
    public void setUserClip(Rectangle clip) {
        this._clip = clip;
        Iterator it = this._selected.iterator();
        while (it.hasNext()) {
            Element e = (Element) it.next();
            if (!this._clip.intersects(e.getSubclassBounds())) {
                e.isSelected = false;
                it.remove();
            }
        }
        notifyListeners(null);
    }

    /**
     * Uses the box around the selected elements' centers for x and y, and the midpoint of the
     * lowest and highest center z for z. Example: centers (0,0,0) and (10,20,64) give a box at
     * (0,0) of size 10x20, so the result is (5,10,32).
     */
    public Point3D findSelectionsCenter() {
        Point3D ctr = new Point3D();
        if (this._selected.size() <= 0) {
            return new Point3D(this._clip.x + (this._clip.width / 2), this._clip.y + (this._clip.height / 2), 0);
        }
        Rectangle b = null;
        int minZ = this._mapSize.height / 2;
        int maxZ = -minZ;
        Iterator it = this._selected.iterator();
        while (it.hasNext()) {
            Element e = (Element) it.next();
            Point3D elemctr = e.getCenterPoint3D();
            if (b == null) {
                b = new Rectangle(elemctr);
            } else {
                b.add(elemctr);
            }
            maxZ = Math.max(maxZ, elemctr.z);
            minZ = Math.min(minZ, elemctr.z);
        }
        ctr.x = b.x + (b.width / 2);
        ctr.y = b.y + (b.height / 2);
        ctr.z = (minZ + maxZ) / 2;
        return ctr;
    }

    /**
     * Union of the selected elements' bounds; null when nothing is selected.
     */
    public Rectangle findSelectionsBounding() {
        Rectangle bounds = null;
        Iterator it = this._selected.iterator();
        while (it.hasNext()) {
            Element e = (Element) it.next();
            if (bounds == null) {
                bounds = new Rectangle(e.getSubclassBounds());
            } else {
                bounds.add(e.getSubclassBounds());
            }
        }
        return bounds;
    }

    public int numSelections() {
        return this._selected.size();
    }

    public boolean hasSelections() {
        return this._selected.size() > 0;
    }

    /**
     * i is one of DEF_FLOOR_TEX, DEF_CEILING_TEX or DEF_WALL_TEX; the array has exactly those
     * three slots.
     */
    public int getDefaultTex(int i) {
        return this._defaultTexIndexes[i];
    }

    /**
     * Keeps the texture name beside the id, because only the name is serialized.
     */
    public void setDefaultTex(int i, int id) {
        this._defaultTexIndexes[i] = id;
        this._defaultTexs[i] = TextureManager.getTexname(id);
    }

    /**
     * A lookup result of 0 or less clears the stored name, so that slot saves as null while the
     * index keeps the lookup result.
     */
    public void setDefaultTex(int i, String texname) {
        this._defaultTexIndexes[i] = TextureManager.findTexture(texname);
        if (this._defaultTexIndexes[i] > 0) {
            this._defaultTexs[i] = texname;
        } else {
            this._defaultTexs[i] = null;
        }
    }

    /**
     * Empties every element list except scripts. Selection bounds are cached without a flush and
     * stay pending until a later notifyListenersFromCachedClip, while listeners are sent null
     * right away.
     */
    void clear() {
        clearSelections(true);
        this.sectors.removeAllElements();
        this.vertexes.removeAllElements();
        this.lines.removeAllElements();
        this.lights.removeAllElements();
        this.sectSpecials.removeAllElements();
        this.numPtsInProg = 0;
        this.drawTransient = false;
        notifyListeners(null);
    }

    public void save(String fname) {
    }

    /**
     * Appends one point to the outline in progress, x into row 0 and y into row 1 at column
     * numPtsInProg.
     */
    public synchronized void addInProgress(Point nextPt) {
        this.ptsInProg[0][this.numPtsInProg] = nextPt.x;
        this.ptsInProg[1][this.numPtsInProg] = nextPt.y;
        this.numPtsInProg++;
    }

    /**
     * A null start or stop leaves the previous point in place. Turning the transient off leaves
     * both points as they were.
     */
    public void setTransient(boolean on, Point start, Point stop) {
        this.drawTransient = on;
        if (on) {
            if (start != null) {
                this.tranPts[0].setLocation(start);
            }
            if (stop != null) {
                this.tranPts[1].setLocation(stop);
            }
        }
    }

    public void unsetRubberBand() {
        this._rubberBand = null;
    }

    /**
     * Allocates the two corner points on the first call and reuses them afterwards;
     * unsetRubberBand drops them, so the next call allocates again. Only the transient listener
     * callback fires.
     */
    public void setRubberBand(int x0, int y0, int z0, int x1, int y1, int z1) {
        if (this._rubberBand == null) {
            this._rubberBand = new Point3D[2];
            this._rubberBand[0] = new Point3D(x0, y0, z0);
            this._rubberBand[1] = new Point3D(x1, y1, z1);
        } else {
            this._rubberBand[0].setLocation(x0, y0, z0);
            this._rubberBand[1].setLocation(x1, y1, z1);
        }
        notifyListenersTransient();
    }

    /**
     * Zero-width or zero-height rectangles are ignored. The first clip after a flush sets the
     * region and later ones grow it: (0,0,10,10) then (20,5,4,4) give (0,0,24,10).
     */
    void addCacheClip(Rectangle clip) {
        if (clip.isEmpty()) {
            return;
        }
        if (!this._isClipCached) {
            this._internalNotifyClip.setBounds(clip);
            this._isClipCached = true;
            return;
        }
        this._internalNotifyClip.add(clip);
    }

    /**
     * Passes the map's own reused rectangle, then clears the flag so the next addCacheClip starts
     * a fresh region instead of growing the old one.
     */
    public void notifyListenersFromCachedClip() {
        if (this._isClipCached) {
            notifyListeners(this._internalNotifyClip);
            this._isClipCached = false;
        }
    }

    /**
     * clip may be null, as clear and setUserClip send, or the map's reused cache rectangle.
     */
    public void notifyListeners(Rectangle clip) {
        Enumeration en = this.listeners.elements();
        while (en.hasMoreElements()) {
            ((Listener) en.nextElement()).mapChanged(clip);
        }
    }

    public void notifyListenersTransient() {
        Enumeration en = this.listeners.elements();
        while (en.hasMoreElements()) {
            ((Listener) en.nextElement()).mapTransientChanged();
        }
    }

    public void notifyListenersSize() {
        Enumeration en = this.listeners.elements();
        while (en.hasMoreElements()) {
            ((Listener) en.nextElement()).mapSizeChanged();
        }
    }

    public void notifyScriptListeners() {
        Iterator it = this.scriptListeners.iterator();
        while (it.hasNext()) {
            ((ScriptListener) it.next()).scriptsChanged();
        }
    }

    /**
     * Listeners get the light's bounds grown by 4 on every side.
     */
    public void addLight(LightSource ls) {
        this.lights.addElement(ls);
        notifyListeners(ls.getBounds(4));
    }

    /**
     * Rebuilds s on the shared geometry. Each corner is swapped for the stored vertex at the same
     * coordinates, and each edge for the stored line between those coordinates in either
     * direction. The sector takes a line's front side if it is free, or else its back side. A line
     * that already has two sides makes the whole add fail and be undone through removeSector.
     * Example: a room drawn against an existing room's wall reuses that wall line and becomes its
     * back side.
     */
    public void addSector(Sector s) {
        Vertex vprev = null;
        // One array serves every new side; Side's constructor copies the three ids through
        // setTexture, so no side keeps this array.
        int[] texIds = {getDefaultTex(DEF_WALL_TEX), getDefaultTex(DEF_WALL_TEX), getDefaultTex(DEF_WALL_TEX)};
        for (int i = 0; i < s.s_vertexes.length; i++) {
            // createVertex returns an existing vertex at these coordinates if there is one, so
            // neighbouring sectors end up holding the same object.
            Vertex v = createVertex(s.s_vertexes[i].x, s.s_vertexes[i].y);
            s.s_vertexes[i] = v;
            if (vprev != null) {
                Line l = createLine(vprev, v);
                // The front slot is filled first; a taken front with a free back makes s the back
                // side.
                if (l.line_sides[0] == null) {
                    l.line_sides[0] = new Side(l, s, texIds);
                } else if (l.line_sides[1] != null) {
                    System.out.println(" SECTOR ADD ERROR");
                    // drops the sides already given to the refused sector, and what only they held
                    removeSector(s);
                    return;
                } else {
                    l.line_sides[1] = new Side(l, s, texIds);
                }
            }
            vprev = v;
        }
        // closing edge from the last vertex back to the first
        Line l = createLine(vprev, s.s_vertexes[0]);
        if (l.line_sides[0] == null) {
            l.line_sides[0] = new Side(l, s, texIds);
        } else if (l.line_sides[1] != null) {
            System.out.println(" SECTOR ADD ERROR");
            removeSector(s);
            return;
        } else {
            l.line_sides[1] = new Side(l, s, texIds);
        }
        // Only after every edge has taken a side is the sector listed and given its floor and
        // ceiling defaults and its number.
        this.sectors.addElement(s);
        s._map = this;
        s.setTex(Sector.FLOOR_TEX, getDefaultTex(DEF_FLOOR_TEX));
        s.setTex(Sector.CEILING_TEX, getDefaultTex(DEF_CEILING_TEX));
        s.num = ++this.LAST_SECTOR_NUM;
    }

    /**
     * Clears each side belonging to s. A line left with only a back side is flipped so that side
     * becomes the front, and a line left with no side is deselected and dropped. Vertexes that no
     * listed sector holds by identity, and lines whose ends no longer match a stored vertex, are
     * then purged, and the bounds cached by the removeSelection calls are sent. It also works on a
     * sector not yet listed, which is how addSector undoes a failed add.
     */
    private void removeSector(Sector s) {
        this.sectors.removeElement(s);
        Iterator it = this.lines.iterator();
        while (it.hasNext()) {
            Line l = (Line) it.next();
            if (l.line_sides[0] != null && l.line_sides[0].sect == s) {
                l.line_sides[0] = null;
            }
            if (l.line_sides[1] != null && l.line_sides[1].sect == s) {
                l.line_sides[1] = null;
            }
            if (l.line_sides[0] == null) {
                if (l.line_sides[1] != null) {
                    l.flipLine();
                } else {
                    removeSelection(l, true);
                    it.remove();
                }
            }
        }
        purgeVertexes();
        purgeLines();
        notifyListenersFromCachedClip();
    }

    public void removeElement(Element e) {
        // Deselects e with its bounds cached, so the single flush at the end covers it together
        // with whatever the removal purges.
        removeSelection(e, true);
        if (e instanceof Sector) {
            removeSector((Sector) e);
        } else if (e instanceof Line) {
            Line l = (Line) e;
            // A line is removed by moving its second end onto its first and merging the two
            // vertexes. This deletes the now zero-length line and drops any sector left with fewer
            // than three corners.
            l.verts[1].x = l.verts[0].x;
            l.verts[1].y = l.verts[0].y;
            mergeVertexes(l.verts[0]);
        } else if (e instanceof Vertex) {
            // vertexes are not removed directly
        } else if (e instanceof LightSource) {
            this.lights.removeElement(e);
        }
        notifyListenersFromCachedClip();
    }

    /**
     * Moves the vertex only; callers gather the redraw region and notify.
     */
    private void moveVertexInternal(Vertex v, int newx, int newy) {
        v.x = newx;
        v.y = newy;
    }

    /**
     * The redraw region covers the vertex's old and new spot and every line ending at it, grown by
     * 1. Example: a vertex at (10,10) moved by (5,0) gives (9,9,2,2) joined with (14,9,2,2), or
     * (9,9,7,2), before the lines are added. Moving onto another vertex leaves two vertexes that
     * compare equal, which mergeVertexes can then join.
     */
    public void moveVertexRelative(Vertex v, Point p, boolean notify) {
        Rectangle rect = v.getBounds(0);
        moveVertexInternal(v, v.x + p.x, v.y + p.y);
        rect.add(v.getBounds(0));
        Iterator it = this.lines.iterator();
        while (it.hasNext()) {
            Line l = (Line) it.next();
            if (l.hasVert(v)) {
                rect.add(l.getBounds(1));
            }
        }
        if (notify) {
            addCacheClip(rect);
        } else {
            notifyListeners(rect);
        }
    }

    /**
     * The redraw region covers the light's old and new bounds, cached or sent by the same flag
     * rule as moveVertexRelative.
     */
    public void moveLightRelative(LightSource light, Point3D p, boolean notify) {
        Rectangle rect = light.getBounds(0);
        light.pos.add(p);
        rect.add(light.getBounds(0));
        if (notify) {
            addCacheClip(rect);
        } else {
            notifyListeners(rect);
        }
    }

    /**
     * Returns false for a zero offset without touching anything. The corners are the shared vertex
     * objects, so neighbouring sectors and lines that use them move as well. The redraw region
     * covers only this sector's old and new outline grown by 1.
     */
    public boolean moveSector(Sector sect, Point p, boolean notify) {
        if (p.x == 0 && p.y == 0) {
            return false;
        }
        Rectangle rect = sect.getBounds(1);
        for (int i = 0; i < sect.s_vertexes.length; i++) {
            moveVertexInternal(sect.s_vertexes[i], sect.s_vertexes[i].x + p.x, sect.s_vertexes[i].y + p.y);
        }
        rect.add(sect.getBounds(1));
        if (notify) {
            addCacheClip(rect);
            return true;
        }
        notifyListeners(rect);
        return true;
    }

    /**
     * Treats newMidpt as an offset added to both ends and returns false for (0,0). The redraw
     * region covers the old line and every line that touches either end after the move, and
     * listeners are notified at once.
     */
    public boolean moveLine(Line line, Point newMidpt) {
        if (newMidpt.x == 0 && newMidpt.y == 0) {
            return false;
        }
        Rectangle rect = line.getBounds(1);
        rect.add(new Point(line.verts[1].x, line.verts[1].y));
        moveVertexInternal(line.verts[0], line.verts[0].x + newMidpt.x, line.verts[0].y + newMidpt.y);
        moveVertexInternal(line.verts[1], line.verts[1].x + newMidpt.x, line.verts[1].y + newMidpt.y);
        Iterator it = this.lines.iterator();
        while (it.hasNext()) {
            Line l = (Line) it.next();
            if (l.hasVert(line.verts[0])) {
                rect.add(l.getBounds(1));
            } else if (l.hasVert(line.verts[1])) {
                rect.add(l.getBounds(1));
            }
        }
        notifyListeners(rect);
        return true;
    }

    /**
     * Joins every stored vertex at v's coordinates into the first one stored there. For each later
     * one, it repoints sectors, removes the line between v and that vertex, lets lines at the kept
     * vertex with no back side adopt a side from a coinciding line, and then drops duplicate lines
     * and repoints the rest. Sectors under three corners, unused vertexes and orphaned lines are
     * then purged, and a region reaching the far ends of the touched lines is sent.
     */
    public void mergeVertexes(Vertex v) {
        // indexOf compares by coordinates, so index is the first vertex at v's position, which may
        // be another object than v. Example: A is stored at index 2 and B, moved onto A's spot, at
        // index 5; mergeVertexes(B) keeps A and cuts B.
        int index = this.vertexes.indexOf(v);
        if (index == -1) {
            System.out.println(" error in mergeVertexes");
            return;
        }
        Rectangle dirtyRect = new Rectangle(v.x, v.y, 0, 0);
        Vertex vKeep = (Vertex) this.vertexes.elementAt(index);
        boolean found = false;
        int cutIndex = index;
        Vector seenLines = new Vector();
        while (true) {
            // Searching from just after the last hit visits each further vertex at the same spot
            // once. Cut vertexes stay in the list until purgeVertexes removes them, so starting
            // any earlier would find the same ones again.
            cutIndex = this.vertexes.indexOf(v, cutIndex + 1);
            if (cutIndex != -1) {
                found = true;
                Vertex vCut = (Vertex) this.vertexes.elementAt(cutIndex);
                Iterator it = this.sectors.iterator();
                while (it.hasNext()) {
                    ((Sector) it.next()).swapVertexRefs(vCut, vKeep);
                }
                // findLine matches by coordinates, so this is a zero-length line at the merge
                // point, if one exists.
                Line rml = findLine(v, vCut);
                this.lines.removeElement(rml);
                Iterator lineIt = this.lines.iterator();
                while (lineIt.hasNext()) {
                    Line l = (Line) lineIt.next();
                    // Only lines that already hold vKeep by identity are examined; their far ends
                    // widen the redraw region.
                    if (l.verts[0] == vKeep || l.verts[1] == vKeep) {
                        if (l.verts[0] != vKeep) {
                            dirtyRect.add(new Point(l.verts[0].x, l.verts[0].y));
                        } else {
                            dirtyRect.add(new Point(l.verts[1].x, l.verts[1].y));
                        }
                        if (l.line_sides[1] == null) {
                            // take over the side of a duplicate line lying on the same vertexes
                            Iterator dupIt = this.lines.iterator();
                            while (dupIt.hasNext()) {
                                Line t = (Line) dupIt.next();
                                if (t != l && t.equals(l)) {
                                    // If t's first vertex is a different object from l's, t's
                                    // front side fills l's empty back; otherwise t's back side
                                    // does.
                                    if (t.verts[0] != l.verts[0]) {
                                        l.line_sides[1] = t.line_sides[0];
                                    } else {
                                        l.line_sides[1] = t.line_sides[1];
                                    }
                                }
                            }
                        }
                    }
                }
                // each pass keeps the first of the lines that now coincide
                seenLines.removeAllElements();
                Iterator seenIt = this.lines.iterator();
                while (seenIt.hasNext()) {
                    Line l = (Line) seenIt.next();
                    // contains compares lines by coordinates in either direction, so a later line
                    // on the same two spots as a kept one is removed.
                    if (seenLines.contains(l)) {
                        seenIt.remove();
                    } else {
                        l.swapVertexRefs(vCut, vKeep);
                        seenLines.addElement(l);
                    }
                }
            } else {
                break;
            }
        }
        // found stays false when no other vertex shares v's position, and then nothing is purged
        // or redrawn.
        if (!found) {
            System.out.println(" can't merge a vert with itself, idiot.");
            return;
        }
        // Sectors go first, so corners of dropped sectors no longer count as used when
        // purgeVertexes runs; purgeLines then drops lines whose ends were purged.
        purgeSectors();
        purgeVertexes();
        purgeLines();
        addCacheClip(dirtyRect);
        notifyListenersFromCachedClip();
    }

    /**
     * Keeps a vertex only if some listed sector holds that very object. Any other vertex is
     * deselected with its bounds cached and removed.
     */
    private void purgeVertexes() {
        Iterator it = this.vertexes.iterator();
        while (it.hasNext()) {
            Vertex v = (Vertex) it.next();
            Iterator sectIt = this.sectors.iterator();
            while (true) {
                if (sectIt.hasNext()) {
                    if (((Sector) sectIt.next()).hasVertex(v)) {
                        break;
                    }
                } else {
                    removeSelection(v, true);
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * contains compares by coordinates, so a line survives while some stored vertex sits at each
     * of its ends, even if it is not the object the line holds.
     */
    private void purgeLines() {
        Iterator it = this.lines.iterator();
        while (it.hasNext()) {
            Line l = (Line) it.next();
            if (!this.vertexes.contains(l.verts[0]) || !this.vertexes.contains(l.verts[1])) {
                removeSelection(l, true);
                it.remove();
            }
        }
    }

    /**
     * Drops sectors with fewer than three corners and returns how many were dropped.
     */
    private int purgeSectors() {
        int count = 0;
        Iterator it = this.sectors.iterator();
        while (it.hasNext()) {
            Sector sect = (Sector) it.next();
            if (sect.s_vertexes.length < 3) {
                removeSelection(sect, true);
                it.remove();
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the stored vertex at these coordinates, or null if none is stored there.
     */
    private Vertex findVertex(int x, int y) {
        int index = this.vertexes.indexOf(new Vertex(x, y));
        if (index == -1) {
            return null;
        }
        return (Vertex) this.vertexes.elementAt(index);
    }

    /**
     * Calling createVertex(3, 4) twice returns the same object the second time, and the list gains
     * only one entry.
     */
    private Vertex createVertex(int x, int y) {
        Vertex nv = new Vertex(x, y);
        if (this.vertexes.indexOf(nv) == -1) {
            this.vertexes.addElement(nv);
        }
        int index = this.vertexes.indexOf(nv);
        return (Vertex) this.vertexes.elementAt(index);
    }

    /**
     * Direction does not matter: a search for (A,B) also finds a stored line from B to A.
     */
    private Line findLine(Vertex v1, Vertex v2) {
        int index = this.lines.indexOf(new Line(v1, v2));
        if (index == -1) {
            return null;
        }
        return (Line) this.lines.elementAt(index);
    }

    /**
     * Returns the stored line at these endpoints if there is one. That line keeps its own
     * direction, so v1 may come back as verts[1].
     */
    private Line createLine(Vertex v1, Vertex v2) {
        Line nl = new Line(v1, v2);
        if (this.lines.indexOf(nl) == -1) {
            this.lines.addElement(nl);
        }
        int index = this.lines.indexOf(nl);
        nl._map = this;
        return (Line) this.lines.elementAt(index);
    }

    /**
     * Swaps both the ends and the two sides, then redraws the line grown by 1.
     */
    public void flipLine(Line l) {
        l.flipLine();
        notifyListeners(l.getBounds(1));
    }

    /**
     * Flips each edge between consecutive corners and then the closing edge from the last corner
     * to the first. findLine ignores direction, so the order in which corners are passed does not
     * matter.
     */
    public void flipSectorLines(Sector sect) {
        for (int i = 1; i < sect.s_vertexes.length; i++) {
            Line ln = findLine(sect.s_vertexes[i], sect.s_vertexes[i - 1]);
            if (ln == null) {
                System.out.println(" error in flipSectorLines");
            } else {
                ln.flipLine();
            }
        }
        Line l = findLine(sect.s_vertexes[0], sect.s_vertexes[sect.s_vertexes.length - 1]);
        l.flipLine();
        notifyListeners(sect.getBounds(1));
    }

    /**
     * Only lines holding v by identity are flipped; the redraw region grows to each such line's
     * far end.
     */
    public void flipVertexLines(Vertex v) {
        Rectangle clip = new Rectangle(v.x, v.y, 0, 0);
        Iterator it = this.lines.iterator();
        while (it.hasNext()) {
            Line l = (Line) it.next();
            if (l.hasVertRef(v)) {
                l.flipLine();
                if (l.verts[0].equals(v)) {
                    clip.add(new Point(l.verts[1].x, l.verts[1].y));
                } else {
                    clip.add(new Point(l.verts[0].x, l.verts[0].y));
                }
            }
        }
        notifyListeners(clip);
    }

    // splits the line at its midpoint: the line keeps the first half, a new line with the same sides,
    // flags and script takes the second, and the sectors on both sides get the new vertex
    public void splitLine(Line l) {
        // Integer division truncates toward zero: ends (0,0) and (5,-3) give a midpoint of (2,-1).
        // createVertex reuses a vertex already at that spot.
        Vertex vmid = createVertex(l.verts[0].x + ((l.verts[1].x - l.verts[0].x) / 2), l.verts[0].y + ((l.verts[1].y - l.verts[0].y) / 2));
        Line second = new Line(vmid, l.verts[1]);
        // Taken before the line is shortened, so it covers the whole original line.
        Rectangle dirtyRect = l.getBounds(1);
        for (int i = 0; i < 2; i++) {
            Side s = l.line_sides[i];
            if (s != null) {
                // New sides copy the old sides' texture ids. Each sector gets the midpoint between
                // the line's old ends, which must happen before the line's end is moved below,
                // because insertVertex looks for that pair of corners.
                second.line_sides[i] = new Side(second, s.sect, s._texIndexes);
                s.sect.insertVertex(l.verts[0], l.verts[1], vmid);
            }
        }
        second.trigger_flags = l.trigger_flags;
        second._script = l._script;
        second._map = this;
        this.lines.addElement(second);
        // The original line now ends at the midpoint, with its first end and its sides unchanged.
        l.verts[1] = vmid;
        notifyListeners(dirtyRect);
    }

    /**
     * Returns the first light whose position equals lpos, or null if none does.
     */
    public LightSource findLight(Point3D lpos) {
        Iterator it = this.lights.iterator();
        while (it.hasNext()) {
            LightSource l = (LightSource) it.next();
            if (l.pos.equals(lpos)) {
                return l;
            }
        }
        return null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Transient fields come back empty or zero, so they are rebuilt here: no listeners, no
     * selection, no drawing in progress, the user clip set to the whole map, and the default
     * texture indexes looked up by their saved names.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.listeners = new Vector();
        this.scriptListeners = new Vector();
        this._selected = new Vector();
        this.ptsInProg = new int[2][100];
        this._clip = new Rectangle(this._mapRect);
        this._transClip = null;
        this.numPtsInProg = 0;
        this.tranPts = new Point[]{new Point(), new Point()};
        this.drawTransient = false;
        this._internalNotifyClip = new Rectangle();
        this._defaultTexIndexes = new int[NUM_DEF_TEXS];
        for (int i = 0; i < NUM_DEF_TEXS; i++) {
            this._defaultTexIndexes[i] = TextureManager.findTexture(this._defaultTexs[i]);
        }
    }

    /**
     * A null name saves to Untitled.jsf in the working directory. Returns false after printing the
     * stack trace if writing fails.
     */
    public synchronized boolean saveAs(String fname) {
        String outName = fname == null ? "Untitled." + JSFMAP_EXT : fname;
        try (FileOutputStream out = new FileOutputStream(outName)) {
            ObjectOutputStream objout = new ObjectOutputStream(out);
            objout.writeObject(this);
            // Closing the object stream flushes its buffered data before the try block closes the
            // file stream.
            objout.close();
            System.out.println(" Map save to " + outName + " successful.");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(" Map save to " + outName + " failed.");
            return false;
        }
    }

    /**
     * Returns null if the file cannot be read, a class is refused or the stream holds something
     * other than a Map.
     */
    public static Map loadMap(String fname) {
        try (FileInputStream in = new FileInputStream(fname)) {
            ObjectInputStream obin = new ObjectInputStream(in);
            // The filter is asked about each class the stream names, so a refused class stops the
            // load before an object of it is built.
            obin.setObjectInputFilter(Map::checkMapClass);
            Object o = obin.readObject();
            obin.close();
            if (o instanceof Map) {
                System.out.println(" Map open from " + fname + " successful.");
                return (Map) o;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
        System.out.println(" Map open from " + fname + " failed.");
        return null;
    }

    /**
     * Calls that carry no class, such as depth or reference checks, are left UNDECIDED. Arrays are
     * judged by their innermost component type, and primitives pass. Classes without a package,
     * which include Map and nested ones such as Map$Sector, and classes under java.lang.,
     * java.util. and java.awt. are allowed; any other class is rejected, which makes readObject
     * throw an IOException and loadMap return null.
     */
    private static ObjectInputFilter.Status checkMapClass(ObjectInputFilter.FilterInfo info) {
        Class<?> c = info.serialClass();
        if (c == null) {
            return ObjectInputFilter.Status.UNDECIDED;
        }
        while (c.isArray()) {
            c = c.getComponentType();
        }
        if (c.isPrimitive()) {
            return ObjectInputFilter.Status.ALLOWED;
        }
        String n = c.getName();
        if (n.indexOf('.') < 0 || n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("java.awt.")) {
            return ObjectInputFilter.Status.ALLOWED;
        }
        return ObjectInputFilter.Status.REJECTED;
    }

    /**
     * Renumbers only the textures in use, in order of first use: sector floors and ceilings first,
     * then the three textures of each front and back side. oldToNew needs one slot per
     * TextureManager name; it ends with the new number for each used id and -1 for the rest. The
     * returned names are indexed by the new numbers. Example: floor 7, ceiling 3 and walls of 7
     * give 7→1 and 3→2, and a result of three names.
     */
    private synchronized String[] collapseTextures(int[] oldToNew) {
        int newIndex = 1;
        for (int i = 0; i < oldToNew.length; i++) {
            oldToNew[i] = -1;
        }
        // texture 0 is no texture: it exports as the reserved, nameless index 0
        oldToNew[0] = 0;
        Iterator it = this.sectors.iterator();
        while (it.hasNext()) {
            Sector sect = (Sector) it.next();
            // Sector texture ids of 0 are skipped; they already map to 0.
            if (sect._floorTexIndex > 0 && oldToNew[sect._floorTexIndex] == -1) {
                oldToNew[sect._floorTexIndex] = newIndex;
                newIndex++;
            }
            if (sect._ceilingTexIndex > 0 && oldToNew[sect._ceilingTexIndex] == -1) {
                oldToNew[sect._ceilingTexIndex] = newIndex;
                newIndex++;
            }
        }
        Iterator lineIt = this.lines.iterator();
        while (lineIt.hasNext()) {
            Line l = (Line) lineIt.next();
            if (l.line_sides[0] != null) {
                for (int j = 0; j < 3; j++) {
                    // Side ids of 0 are already mapped, so they never take a new number.
                    if (oldToNew[l.line_sides[0]._texIndexes[j]] == -1) {
                        oldToNew[l.line_sides[0]._texIndexes[j]] = newIndex;
                        newIndex++;
                    }
                }
            }
            if (l.line_sides[1] != null) {
                for (int j = 0; j < 3; j++) {
                    if (oldToNew[l.line_sides[1]._texIndexes[j]] == -1) {
                        oldToNew[l.line_sides[1]._texIndexes[j]] = newIndex;
                        newIndex++;
                    }
                }
            }
        }
        String[] retTexs = new String[newIndex];
        String[] allTexs = TextureManager.getTexnames();
        for (int i = 0; i < oldToNew.length; i++) {
            if (oldToNew[i] != -1) {
                retTexs[oldToNew[i]] = allTexs[i];
            }
        }
        return retTexs;
    }

    /**
     * Reads a short length and then up to that many bytes; a length of 0 gives null, so a null or
     * empty string written by writeString reads back as null. The bytes decode with the platform
     * default charset.
     */
    private String readString(DataInputStream in) throws IOException {
        String ret = null;
        int slen = in.readShort();
        int rcount = in.read(_strbuf, 0, slen);
        if (rcount > 0) {
            ret = new String(_strbuf, 0, rcount);
        }
        return ret;
    }

    /**
     * The length written is the char count, and writeBytes keeps only the low byte of each char.
     */
    private void writeString(DataOutputStream out, String s) throws IOException {
        if (s == null) {
            out.writeShort(0);
            return;
        }
        out.writeShort(s.length());
        out.writeBytes(s);
    }

    /**
     * Writes three copies of the name and seven counts (vertexes, sides, lines, scripts, sectors,
     * specials, textures). Then come a zero short, a zero byte, the light count, and the texture
     * names, vertexes, specials, sectors, sides, scripts, lines and lights in that order. Records
     * refer to one another by list position, so the lists must not change during the export. A
     * null name gives Untitled.zon, and any write failure returns false.
     */
    public synchronized boolean exportMap(String fname) {
        String outName = fname == null ? "Untitled." + DGMAP_EXT : fname;
        try (FileOutputStream out = new FileOutputStream(outName)) {
            DataOutputStream data_out = new DataOutputStream(out);
            writeString(data_out, this.name);
            writeString(data_out, this.name);
            writeString(data_out, this.name);
            Vector unique_sides = new Vector();
            // index 0 is reserved for the missing side
            unique_sides.addElement(null);
            Iterator it = this.lines.iterator();
            while (it.hasNext()) {
                Line l = (Line) it.next();
                // Side does not override equals, so contains compares sides by identity and a side
                // reached from two lines is stored once.
                if (l.line_sides[0] != null && !unique_sides.contains(l.line_sides[0])) {
                    unique_sides.addElement(l.line_sides[0]);
                }
                if (l.line_sides[1] != null && !unique_sides.contains(l.line_sides[1])) {
                    unique_sides.addElement(l.line_sides[1]);
                }
            }
            data_out.writeShort(this.vertexes.size());
            data_out.writeShort(unique_sides.size());
            data_out.writeShort(this.lines.size());
            data_out.writeShort(this.scripts.size());
            data_out.writeShort(this.sectors.size());
            data_out.writeShort(this.sectSpecials.size());
            // One slot per known texture name, as collapseTextures requires.
            int[] oldToNewTexs = new int[TextureManager.getNumTexnames()];
            String[] texNames = collapseTextures(oldToNewTexs);
            data_out.writeShort(texNames.length);
            System.out.println(" :: Exporting map with stats:\n       verts  " + this.vertexes.size() + "\n"
                    + "       sides  " + unique_sides.size() + "\n"
                    + "       lines  " + this.lines.size() + "\n"
                    + "       sects  " + this.sectors.size() + "\n"
                    + "       specs  " + this.sectSpecials.size() + "\n"
                    + "     scripts  " + this.scripts.size() + "\n"
                    + "       tex    " + texNames.length + "\n"
                    + "       lights " + this.lights.size() + "\n");
            data_out.writeShort(0);
            data_out.writeByte(0);
            data_out.writeShort(this.lights.size());
            for (int i = 0; i < texNames.length; i++) {
                writeString(data_out, texNames[i]);
            }
            Iterator vertIt = this.vertexes.iterator();
            while (vertIt.hasNext()) {
                Vertex v = (Vertex) vertIt.next();
                data_out.writeShort(v.x);
                data_out.writeShort(v.y);
            }
            Iterator specIt = this.sectSpecials.iterator();
            while (specIt.hasNext()) {
                SectSpecial ss = (SectSpecial) specIt.next();
                // Bit 5 records _startExtended and bit _type records the kind: a lift (type 1)
                // that starts extended writes 32 | 2 = 34, and a plain door writes 1.
                data_out.writeShort((ss._startExtended ? 32 : 0) | (1 << ss._type));
                data_out.writeShort(ss._travel);
                data_out.writeShort(ss._damage);
                data_out.writeShort(ss._sound);
                data_out.writeByte(ss._speed);
                data_out.writeByte(ss._delay);
                data_out.writeByte(ss._tag);
                data_out.writeByte(ss._iterations);
            }
            Iterator sectIt = this.sectors.iterator();
            while (sectIt.hasNext()) {
                Sector s = (Sector) sectIt.next();
                // A sector record is its corner count, its floor and ceiling heights, four zero
                // shorts, its compacted floor and ceiling texture numbers, two -1 shorts, the
                // position of its special (indexOf gives -1 when it has none) and then each
                // corner's position in the vertex list.
                data_out.writeShort(s.s_vertexes.length);
                data_out.writeShort(s.floorHeight);
                data_out.writeShort(s.ceilingHeight);
                data_out.writeShort(0);
                data_out.writeShort(0);
                data_out.writeShort(0);
                data_out.writeShort(0);
                data_out.writeShort(oldToNewTexs[s._floorTexIndex]);
                data_out.writeShort(oldToNewTexs[s._ceilingTexIndex]);
                data_out.writeShort(-1);
                data_out.writeShort(-1);
                data_out.writeShort(this.sectSpecials.indexOf(s._special));
                for (int j = 0; j < s.s_vertexes.length; j++) {
                    data_out.writeShort(this.vertexes.indexOf(s.s_vertexes[j]));
                }
            }
            Iterator sideIt = unique_sides.iterator();
            while (sideIt.hasNext()) {
                Side side = (Side) sideIt.next();
                // The null placeholder writes eight shorts, 16 bytes, the same size as a real side
                // record; importMap skips exactly that many bytes.
                if (side == null) {
                    data_out.writeShort(0);
                    data_out.writeShort(0);
                    data_out.writeShort(0);
                    data_out.writeShort(0);
                    data_out.writeShort(0);
                    data_out.writeShort(-1);
                    data_out.writeShort(-1);
                    data_out.writeShort(-1);
                } else {
                    data_out.writeShort(this.sectors.indexOf(side.sect));
                    data_out.writeShort(this.lines.indexOf(side.line));
                    // Textures go out lower, main, upper; importMap reads them back in the same
                    // reversed order.
                    for (int i = 2; i >= 0; i--) {
                        data_out.writeShort(oldToNewTexs[side._texIndexes[i]]);
                    }
                    data_out.writeShort(-1);
                    data_out.writeShort(-1);
                    data_out.writeShort(-1);
                }
            }
            Iterator scriptIt = this.scripts.iterator();
            while (scriptIt.hasNext()) {
                ((Script) scriptIt.next()).export(data_out);
            }
            Iterator lineIt = this.lines.iterator();
            while (lineIt.hasNext()) {
                Line l = (Line) lineIt.next();
                data_out.writeShort(this.vertexes.indexOf(l.verts[0]));
                data_out.writeShort(this.vertexes.indexOf(l.verts[1]));
                // A missing side is null, and indexOf(null) finds the placeholder at 0, so a
                // one-sided line writes 0 for its back.
                data_out.writeShort(unique_sides.indexOf(l.line_sides[0]));
                data_out.writeShort(unique_sides.indexOf(l.line_sides[1]));
                data_out.writeShort(l.trigger_flags);
                data_out.writeShort(l._script == null ? -1 : this.scripts.indexOf(l._script));
            }
            Iterator lightIt = this.lights.iterator();
            while (lightIt.hasNext()) {
                LightSource ls = (LightSource) lightIt.next();
                data_out.writeShort(ls.pos.x);
                data_out.writeShort(ls.pos.y);
                data_out.writeShort(ls.pos.z);
                // Colors go out as single bytes; importMap turns values that read back negative
                // into their 0 to 255 form.
                data_out.writeByte(ls.r);
                data_out.writeByte(ls.g);
                data_out.writeByte(ls.b);
                data_out.writeShort(ls.intensity);
            }
            data_out.close();
            System.out.println(" Map export to " + outName + " successful.");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(" Map export to " + outName + " failed.");
            return false;
        }
    }

    /**
     * Builds a fresh map from the file. Returns null if anything fails to read, including a
     * truncated file that ends before the last record.
     */
    public static synchronized Map importMap(String fname) {
        Map ret = new Map();
        try (FileInputStream in = new FileInputStream(fname)) {
            DataInputStream data_in = new DataInputStream(in);
            ret.importMap(data_in);
            data_in.close();
            System.out.println(" Map import from " + fname + " successful.");
        } catch (IOException e) {
            e.printStackTrace();
            ret = null;
            System.out.println(" Map import from " + fname + " failed.");
        }
        return ret;
    }

    /**
     * Reads the layout exportMap writes, in the same order. Each list is first sized to its count
     * and filled with nulls, so records can be placed by position. Lines are created empty before
     * sides are read because side records point at lines; they get their ends, sides and scripts
     * only after the scripts are read.
     */
    private synchronized void importMap(DataInputStream in) throws IOException {
        this.name = readString(in);
        readString(in);
        readString(in);
        // setSize pads with nulls, so every index up to the count is valid before its record
        // arrives.
        this.vertexes.setSize(in.readShort());
        Side[] sides = new Side[in.readShort()];
        this.lines.setSize(in.readShort());
        this.scripts.setSize(in.readShort());
        this.sectors.setSize(in.readShort());
        this.sectSpecials.setSize(in.readShort());
        String[] texnames = new String[in.readShort()];
        in.readShort();
        in.readByte();
        this.lights.setSize(in.readShort());
        System.out.println(" :: Importing map with stats:\n       verts  " + this.vertexes.size() + "\n"
                + "       sides  " + sides.length + "\n"
                + "       lines  " + this.lines.size() + "\n"
                + "       sects  " + this.sectors.size() + "\n"
                + "       specs  " + this.sectSpecials.size() + "\n"
                + "     scripts  " + this.scripts.size() + "\n"
                + "       tex    " + texnames.length + "\n"
                + "       lights " + this.lights.size() + "\n");
        // Maps each texture position in the file to the TextureManager id found for that name.
        int[] texIds = new int[texnames.length];
        for (int i = 0; i < texnames.length; i++) {
            texnames[i] = readString(in);
            texIds[i] = TextureManager.findTexture(texnames[i]);
        }
        Point max = new Point();
        // Tracks the largest absolute x and y so the map can be sized to hold every vertex.
        for (int i = 0; i < this.vertexes.size(); i++) {
            Vertex v = new Vertex(in.readShort(), in.readShort());
            this.vertexes.set(i, v);
            if ((-v.x) > max.x) {
                max.x = -v.x;
            }
            if (v.x > max.x) {
                max.x = v.x;
            }
            if ((-v.y) > max.y) {
                max.y = -v.y;
            } else if (v.y > max.y) {
                max.y = v.y;
            }
        }
        // round the extent up to the next multiple of 1024
        max.x = ((max.x / 1024) + 1) * 1024;
        max.y = ((max.y / 1024) + 1) * 1024;
        setMapSize(max.x * 2, max.y * 2);
        for (int i = 0; i < this.sectSpecials.size(); i++) {
            SectSpecial ss = new SectSpecial();
            short typeFlags = in.readShort();
            // Bit 0 set means a door, written as 1 << 0; anything else is read as a lift.
            ss._type = (typeFlags & 1) != 0 ? SectSpecial.SECT_DOOR : SectSpecial.SECT_LIFT;
            ss._startExtended = (typeFlags & 32) != 0;
            ss._travel = in.readShort();
            ss._damage = in.readShort();
            ss._sound = in.readShort();
            ss._speed = in.readByte();
            ss._delay = in.readByte();
            ss._tag = in.readByte();
            ss._iterations = in.readByte();
            this.sectSpecials.set(i, ss);
        }
        for (int i = 0; i < this.sectors.size(); i++) {
            Sector s = new Sector();
            s._map = this;
            s.s_vertexes = new Vertex[in.readShort()];
            s.floorHeight = in.readShort();
            s.ceilingHeight = in.readShort();
            in.readShort();
            in.readShort();
            in.readShort();
            in.readShort();
            // The file's compacted texture numbers index texIds, turning them back into
            // TextureManager ids.
            s.setTex(Sector.FLOOR_TEX, texIds[in.readShort()]);
            s.setTex(Sector.CEILING_TEX, texIds[in.readShort()]);
            in.readShort();
            in.readShort();
            // A negative position means the sector has no special.
            short ssi = in.readShort();
            if (ssi >= 0) {
                s._special = (SectSpecial) this.sectSpecials.elementAt(ssi);
            } else {
                s._special = null;
            }
            for (int j = 0; j < s.s_vertexes.length; j++) {
                s.s_vertexes[j] = (Vertex) this.vertexes.elementAt(in.readShort());
            }
            this.sectors.set(i, s);
        }
        for (int i = 0; i < this.lines.size(); i++) {
            this.lines.set(i, new Line());
            ((Line) this.lines.elementAt(i))._map = this;
        }
        // the first side record is the dummy for the missing side
        if (in.skip(16) != 16) {
            System.out.println("ERROR SKIPPING 16 byte DUMMY SIDE!!");
            throw new IOException("fuqqqt up");
        }
        sides[0] = null;
        for (int i = 1; i < sides.length; i++) {
            Side side = new Side();
            side.sect = (Sector) this.sectors.elementAt(in.readShort());
            side.line = (Line) this.lines.elementAt(in.readShort());
            // Mirrors the reversed order exportMap writes: lower, main, then upper.
            for (int j = 2; j >= 0; j--) {
                side.setTexture(j, texIds[in.readShort()]);
            }
            in.readShort();
            in.readShort();
            in.readShort();
            sides[i] = side;
        }
        for (int i = 0; i < this.scripts.size(); i++) {
            this.scripts.set(i, new Script(in));
            ((Script) this.scripts.elementAt(i)).num = i;
        }
        for (int i = 0; i < this.lines.size(); i++) {
            Line l = (Line) this.lines.elementAt(i);
            l.verts[0] = (Vertex) this.vertexes.elementAt(in.readShort());
            l.verts[1] = (Vertex) this.vertexes.elementAt(in.readShort());
            // Side position 0 is the null placeholder, so it yields no side.
            l.line_sides[0] = sides[in.readShort()];
            l.line_sides[1] = sides[in.readShort()];
            l.trigger_flags = in.readShort();
            short scptIdx = in.readShort();
            if (scptIdx >= 0) {
                l._script = (Script) this.scripts.elementAt(scptIdx);
            } else {
                l._script = null;
            }
        }
        for (int i = 0; i < this.lights.size(); i++) {
            LightSource ls = new LightSource();
            ls.pos.x = in.readShort();
            ls.pos.y = in.readShort();
            ls.pos.z = in.readShort();
            // readByte is signed, so a stored 200 comes back as -56, and adding 256 restores 200.
            ls.r = (short) in.readByte();
            if (ls.r < 0) {
                ls.r = (short) (ls.r + 256);
            }
            ls.g = (short) in.readByte();
            if (ls.g < 0) {
                ls.g = (short) (ls.g + 256);
            }
            ls.b = (short) in.readByte();
            if (ls.b < 0) {
                ls.b = (short) (ls.b + 256);
            }
            ls.intensity = in.readShort();
            this.lights.set(i, ls);
        }
        System.out.println(" Map import completed.");
    }

    /**
     * Imports the file named by the first argument and exports it again beside it, with _tst
     * appended to the name.
     */
    public static void main(String[] s) throws Exception {
        importMap(s[0]).exportMap(s[0] + "_tst");
    }

    /**
     * Used by importMap; the default texture slots keep index 0 and no name.
     */
    private Map() {
    }

    /**
     * Sets size and clip as setMapSize does but without notifying listeners, then resolves the
     * three default texture names.
     */
    public Map(String _name, int width, int height, String defaultFloorTex, String defaultCeilingTex, String defaultWallTex) {
        this.name = _name;
        this._mapSize.setSize(width, height);
        this._mapRect.setBounds(-width / 2, -height / 2, width, height);
        this._clip.setBounds(this._mapRect);
        this._transClip = null;
        setDefaultTex(DEF_FLOOR_TEX, defaultFloorTex);
        setDefaultTex(DEF_CEILING_TEX, defaultCeilingTex);
        setDefaultTex(DEF_WALL_TEX, defaultWallTex);
    }

    /**
     * Base for anything that can be selected and drawn; subclasses supply a center and a bounding
     * box.
     */
    public static abstract class Element implements Serializable {
        public static final long serialVersionUID = 0;
        /**
         * Mirrors membership in the map's selection list; it is transient, so a loaded map starts
         * with nothing selected.
         */
        transient boolean isSelected = false;

        /**
         * Grows a new copy of the subclass bounds by add on each side: a vertex at (10,10) has
         * bounds (9,9,2,2), and getBounds(1) gives (8,8,4,4).
         */
        public Rectangle getBounds(int add) {
            Rectangle b = getSubclassBounds();
            b.grow(add, add);
            return b;
        }

        public abstract Point3D getCenterPoint3D();

        public Point getCenterPoint() {
            return getCenterPoint3D().getPoint();
        }

        public abstract Rectangle getSubclassBounds();
    }

    public static final class Vertex extends Element {
        int x;
        int y;

        public Point3D getCenterPoint3D() {
            return new Point3D(this.x, this.y, 0);
        }

        /**
         * Two vertexes at the same coordinates are equal even when they are different objects.
         */
        public boolean equals(Object o) {
            if (o instanceof Vertex) {
                return ((Vertex) o).x == this.x && ((Vertex) o).y == this.y;
            }
            return super.equals(o);
        }

        /**
         * A 2x2 box around the vertex, starting one unit up and left of it.
         */
        public Rectangle getSubclassBounds() {
            return new Rectangle(this.x - 1, this.y - 1, 2, 2);
        }

        public Vertex(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static final class Line extends Element {
        static final long serialVersionUID = -139135798021765249L;
        static final short REPEATABLE = 1;
        static final short FRONT_OK = 2;
        static final short BACK_OK = 4;
        static final short PLAYER_OK = 8;
        static final short MONSTER_OK = 16;
        static final short ITEM_OK = 32;
        /**
         * Names of the six trigger flags, in bit order from 1 to 32.
         */
        static final String[] trigger_flagnames = {"Repeatable", "Front Ok", "Back Ok", "Player Ok", "Monster Ok", "Item Ok"};
        Vertex[] verts = new Vertex[2];
        Side[] line_sides = new Side[2];
        Map _map = null;
        Script _script = null;
        /**
         * 63 is 1+2+4+8+16+32, so a new line starts with all six trigger flags set.
         */
        short trigger_flags = 63;

        public Point3D getCenterPoint3D() {
            return new Point3D((this.verts[0].x + this.verts[1].x) / 2, (this.verts[0].y + this.verts[1].y) / 2, 0);
        }

        /**
         * Equal when both lines have the same endpoint coordinates, in either direction.
         */
        public boolean equals(Object o) {
            if (o instanceof Line) {
                Line l = (Line) o;
                return (l.verts[0].equals(this.verts[0]) && l.verts[1].equals(this.verts[1])) || (l.verts[0].equals(this.verts[1]) && l.verts[1].equals(this.verts[0]));
            }
            return super.equals(o);
        }

        /**
         * Padded by 4 on each side: ends (0,0) and (10,0) give (-4,-4,18,8).
         */
        public Rectangle getSubclassBounds() {
            return new Rectangle(Math.min(this.verts[0].x, this.verts[1].x) - 4, Math.min(this.verts[0].y, this.verts[1].y) - 4, Math.abs(this.verts[0].x - this.verts[1].x) + 8, Math.abs(this.verts[0].y - this.verts[1].y) + 8);
        }

        /**
         * Replaces oldV, by identity, at either end and returns how many ends changed: 0, 1 or 2.
         */
        int swapVertexRefs(Vertex oldV, Vertex newV) {
            int swaps = 0;
            if (this.verts[0] == oldV) {
                this.verts[0] = newV;
                swaps = 1;
            }
            if (this.verts[1] == oldV) {
                this.verts[1] = newV;
                return swaps + 1;
            }
            return swaps;
        }

        /**
         * Reverses the line and swaps its front and back sides; it is private but reachable from
         * Map, which encloses it.
         */
        private void flipLine() {
            Vertex vtmp = this.verts[0];
            this.verts[0] = this.verts[1];
            this.verts[1] = vtmp;
            Side stmp = this.line_sides[0];
            this.line_sides[0] = this.line_sides[1];
            this.line_sides[1] = stmp;
        }

        private boolean hasVertRef(Vertex v) {
            return this.verts[0] == v || this.verts[1] == v;
        }

        /**
         * Matches v by identity or by coordinates at either end.
         */
        private boolean hasVert(Vertex v) {
            return hasVertRef(v) || this.verts[0].equals(v) || this.verts[1].equals(v);
        }

        /**
         * Looks for the map's script whose num is id; the loop resets sc after each miss, so a
         * search that finds nothing leaves null. A new script with that id is then added and
         * script listeners are told. Needs _map set.
         */
        public Script setScript(int id) {
            Script sc = null;
            Iterator it = this._map.scripts.iterator();
            while (it.hasNext()) {
                sc = (Script) it.next();
                if (sc.num == id) {
                    break;
                }
                sc = null;
            }
            if (sc == null) {
                sc = new Script(id);
                this._map.scripts.addElement(sc);
                this._map.notifyScriptListeners();
            }
            this._script = sc;
            this._map.notifyListeners(getBounds(0));
            return sc;
        }

        /**
         * Used by importMap, which fills in the ends and sides later.
         */
        Line() {
        }

        public Line(Vertex v1, Vertex v2) {
            this.verts[0] = v1;
            this.verts[1] = v2;
        }
    }

    public static final class Side extends Element implements Serializable {
        public static final long serialVersionUID = 0;
        public static final int UPPER_INDEX = 0;
        public static final int MAIN_INDEX = 1;
        public static final int LOWER_INDEX = 2;
        Sector sect = null;
        Line line = null;
        private String[] _textures = new String[3];
        private transient int[] _texIndexes = new int[3];

        /**
         * Null when the line has only this side.
         */
        public Side getOpposite() {
            return this == this.line.line_sides[0] ? this.line.line_sides[1] : this.line.line_sides[0];
        }

        /**
         * The main section shows only on a one-sided wall. The lower section shows when this floor
         * is below the opposite one or the opposite sector is a lift, and the upper section when
         * this ceiling is above the opposite one or the opposite sector is a door. Example: floor
         * 0 facing a floor at 32 has a lower section.
         */
        public boolean hasSection(int which, Side opp) {
            if (which == MAIN_INDEX) {
                return opp == null;
            }
            if (which == LOWER_INDEX) {
                return opp != null && (this.sect.floorHeight < opp.sect.floorHeight || opp.sect.isLift());
            }
            return opp != null && (this.sect.ceilingHeight > opp.sect.ceilingHeight || opp.sect.isDoor());
        }

        /**
         * The line's midpoint, raised to halfway between the sector's floor and ceiling.
         */
        public Point3D getCenterPoint3D() {
            Point3D lctr = this.line.getCenterPoint3D();
            lctr.z = (this.sect.floorHeight + this.sect.ceilingHeight) / 2;
            return lctr;
        }

        public Rectangle getSubclassBounds() {
            return this.line.getSubclassBounds();
        }

        /**
         * Keeps the name beside the id, because the index array is transient and rebuilt from
         * names on load.
         */
        void setTexture(int which, int id) {
            this._texIndexes[which] = id;
            this._textures[which] = TextureManager.getTexname(id);
        }

        int getTexture(int which) {
            return this._texIndexes[which];
        }

        /**
         * Rebuilds the transient texture indexes by looking up the saved names.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            this._texIndexes = new int[3];
            for (int i = 0; i < 3; i++) {
                this._texIndexes[i] = TextureManager.findTexture(this._textures[i]);
            }
        }

        public Side() {
        }

        /**
         * Copies the three ids into this side's own arrays, so the caller's array can be shared or
         * reused.
         */
        public Side(Line l, Sector sect, int[] texIds) {
            this.line = l;
            this.sect = sect;
            for (int i = 0; i < 3; i++) {
                setTexture(i, texIds[i]);
            }
        }
    }

    /**
     * Settings of a moving sector; _type is SECT_DOOR or SECT_LIFT, which also index names.
     * exportMap writes the four byte fields as one byte each.
     */
    public static final class SectSpecial implements Serializable {
        public static final long serialVersionUID = 0;
        public static final short SECT_DOOR = 0;
        public static final short SECT_LIFT = 1;
        public static final String[] names = {"Door", "Lift"};
        public static final int SND_SILENT = 0;
        public static final int SND_METAL_RATCHET = 1;
        public static final int SND_LIGHT_STONE = 2;
        public static final int SND_HEAVY_STONE = 3;
        public static final int SND_SCRAPE_METAL = 4;
        public static final int SND_CREAK_WOOD = 5;
        /**
         * Display names indexed by the SND_ constants.
         */
        public static final String[] sndNames = {"Silent", "Metal Ratchet", "Light Stone", "Heavy Stone", "Scrape Metal", "Creak Wood"};
        byte _tag = 0;
        short _type = 0;
        short _travel = 0;
        byte _speed = 0;
        byte _delay = 0;
        short _damage = 0;
        short _sound = 0;
        boolean _startExtended = false;
        byte _iterations = 0;
    }

    /**
     * CEILING_TEX is 0 and FLOOR_TEX is 1, the reverse of Map's DEF_FLOOR_TEX and DEF_CEILING_TEX,
     * so the two sets of constants are not interchangeable.
     */
    public static final class Sector extends Element implements Serializable {
        public static final long serialVersionUID = 0;
        public static final int CEILING_TEX = 0;
        public static final int FLOOR_TEX = 1;
        int num = 0;
        Map _map;
        SectSpecial _special = null;
        int floorHeight = 0;
        int ceilingHeight = 256;
        short brightness = 255;
        Vertex[] s_vertexes;
        private String _floorTex = null;
        private String _ceilingTex = null;
        private transient int _floorTexIndex = 0;
        private transient int _ceilingTexIndex = 0;

        public boolean isDoor() {
            return this._special != null && this._special._type == SectSpecial.SECT_DOOR;
        }

        public boolean isLift() {
            return this._special != null && this._special._type == SectSpecial.SECT_LIFT;
        }

        /**
         * Returns the existing special if there is one. Otherwise it adds a special tagged one
         * above the highest tag in the map: tags 1 and 4 give 5, and an empty list gives 1.
         */
        public SectSpecial createNewSpecial() {
            if (this._special != null) {
                return this._special;
            }
            byte newTag = 0;
            Iterator it = this._map.sectSpecials.iterator();
            while (it.hasNext()) {
                newTag = (byte) Math.max(newTag, ((SectSpecial) it.next())._tag);
            }
            SectSpecial newSpec = new SectSpecial();
            this._map.sectSpecials.addElement(newSpec);
            newSpec._tag = (byte) (newTag + 1);
            this._special = newSpec;
            this._map.notifyListeners(getBounds(0));
            return newSpec;
        }

        /**
         * Removes the special from the map's list and from this sector, then redraws the sector.
         */
        public void deleteSpecial() {
            if (this._special == null) {
                return;
            }
            this._map.sectSpecials.removeElement(this._special);
            this._special = null;
            this._map.notifyListeners(getBounds(0));
        }

        /**
         * Center of the outline's bounding box, at half the height between floor and ceiling.
         */
        public Point3D getCenterPoint3D() {
            Point3D ctr = new Point3D();
            Rectangle pb = getPolygon().getBounds();
            ctr.x = pb.x + (pb.width / 2);
            ctr.y = pb.y + (pb.height / 2);
            ctr.z = (this.floorHeight + this.ceilingHeight) / 2;
            return ctr;
        }

        public Rectangle getSubclassBounds() {
            return getPolygon().getBounds();
        }

        /**
         * Any value other than CEILING_TEX returns the floor index.
         */
        int getTexIndex(int which) {
            if (which == CEILING_TEX) {
                return this._ceilingTexIndex;
            }
            return this._floorTexIndex;
        }

        void setTex(int which, int id) {
            if (which == CEILING_TEX) {
                this._ceilingTexIndex = id;
                this._ceilingTex = TextureManager.getTexname(id);
                return;
            }
            this._floorTexIndex = id;
            this._floorTex = TextureManager.getTexname(id);
        }

        /**
         * Rebuilds the transient texture indexes from the saved names.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            this._floorTexIndex = TextureManager.findTexture(this._floorTex);
            this._ceilingTexIndex = TextureManager.findTexture(this._ceilingTex);
        }

        Polygon getPolygon() {
            Polygon poly = new Polygon();
            for (int i = 0; i < this.s_vertexes.length; i++) {
                poly.addPoint(this.s_vertexes[i].x, this.s_vertexes[i].y);
            }
            return poly;
        }

        /**
         * Drops every entry identical to v, including null, which is how swapVertexRefs clears
         * slots; returns false if v is absent.
         */
        private boolean removeVertex(Vertex v) {
            boolean foundv = false;
            for (int j = 0; j < this.s_vertexes.length; j++) {
                if (this.s_vertexes[j] == v) {
                    foundv = true;
                }
            }
            if (!foundv) {
                return false;
            }
            if (this.s_vertexes.length > 1) {
                Vertex[] verts_new = new Vertex[(this.s_vertexes.length - 1)];
                int k = 0;
                for (int j = 0; j < this.s_vertexes.length; j++) {
                    if (this.s_vertexes[j] != v) {
                        verts_new[k] = this.s_vertexes[j];
                        k++;
                    }
                }
                this.s_vertexes = Arrays.copyOf(verts_new, k);
                return true;
            }
            return true;
        }

        /**
         * The first slot holding v1 becomes v2 unless the sector already holds v2, in which case
         * it is cleared. Later v1 slots, and other vertexes at v1's coordinates that are not v2,
         * are cleared too. Example: outline [A,B,C] with B at A's spot, swapped to A, becomes
         * [A,C], which purgeSectors then drops for having fewer than three corners.
         */
        private void swapVertexRefs(Vertex v1, Vertex v2) {
            boolean flipped = false;
            for (int i = 0; i < this.s_vertexes.length; i++) {
                if (this.s_vertexes[i] == v1) {
                    this.s_vertexes[i] = !flipped && !hasVertex(v2) ? v2 : null;
                    flipped = true;
                } else if (this.s_vertexes[i] != v2 && this.s_vertexes[i].equals(v1)) {
                    this.s_vertexes[i] = null;
                }
            }
            // drop the entries cleared above
            removeVertex(null);
        }

        // puts v into the outline between the neighbouring corners a and b
        private void insertVertex(Vertex a, Vertex b, Vertex v) {
            // The modulo makes the last corner's neighbour the first one, so the closing edge
            // counts: [A,B,C] with M inserted between C and A gives [A,B,C,M]. If no adjacent pair
            // matches, the outline is unchanged.
            int n = this.s_vertexes.length;
            for (int i = 0; i < n; i++) {
                Vertex next = this.s_vertexes[(i + 1) % n];
                if ((this.s_vertexes[i] == a && next == b) || (this.s_vertexes[i] == b && next == a)) {
                    Vertex[] verts_new = new Vertex[n + 1];
                    System.arraycopy(this.s_vertexes, 0, verts_new, 0, i + 1);
                    verts_new[i + 1] = v;
                    System.arraycopy(this.s_vertexes, i + 1, verts_new, i + 2, n - i - 1);
                    this.s_vertexes = verts_new;
                    return;
                }
            }
        }

        /**
         * Matches by identity only; a different vertex at the same coordinates does not count.
         */
        private boolean hasVertex(Vertex v) {
            for (int i = 0; i < this.s_vertexes.length; i++) {
                if (this.s_vertexes[i] == v) {
                    return true;
                }
            }
            return false;
        }

        public int getFloorHeight() {
            return this.floorHeight;
        }

        public int getCeilingHeight() {
            return this.ceilingHeight;
        }

        /**
         * With notify true the sector's bounds are cached for a later flush; otherwise listeners
         * are notified at once.
         */
        public void setFloorHeight(int h, boolean notify) {
            this.floorHeight = h;
            if (notify) {
                this._map.addCacheClip(getBounds(0));
            } else {
                this._map.notifyListeners(getBounds(0));
            }
        }

        /**
         * Same flag rule as setFloorHeight.
         */
        public void setCeilingHeight(int h, boolean notify) {
            this.ceilingHeight = h;
            if (notify) {
                this._map.addCacheClip(getBounds(0));
            } else {
                this._map.notifyListeners(getBounds(0));
            }
        }

        Sector() {
        }

        /**
         * Builds the outline from row 0 (x) and row 1 (y) of the first count columns and needs at
         * least two points. Each corner is a new Vertex; addSector later swaps them for shared
         * ones.
         */
        public Sector(int[][] sctpts, int count) {
            this.s_vertexes = new Vertex[count];
            double totalArea = 0.0d;
            for (int i = 2; i < count; i++) {
                totalArea += VMath.crossProductMagPolyline(sctpts[0][i - 2], sctpts[1][i - 2], sctpts[0][i - 1], sctpts[1][i - 1], sctpts[0][i], sctpts[1][i]);
            }
            // keep the winding order if the summed cross products are negative, otherwise reverse it
            if (totalArea + VMath.crossProductMagPolyline(sctpts[0][count - 2], sctpts[1][count - 2], sctpts[0][count - 1], sctpts[1][count - 1], sctpts[0][0], sctpts[1][0]) + VMath.crossProductMagPolyline(sctpts[0][count - 1], sctpts[1][count - 1], sctpts[0][0], sctpts[1][0], sctpts[0][1], sctpts[1][1]) < 0.0d) {
                for (int i = 0; i < count; i++) {
                    this.s_vertexes[i] = new Vertex(sctpts[0][i], sctpts[1][i]);
                }
                return;
            }
            for (int i = 0; i < count; i++) {
                this.s_vertexes[(count - i) - 1] = new Vertex(sctpts[0][i], sctpts[1][i]);
            }
        }
    }

    public static final class LightSource extends Element implements Serializable {
        public static final long serialVersionUID = -8104542567637257259L;
        Point3D pos = new Point3D();
        /**
         * Kept as shorts so each channel holds 0 to 255; exportMap writes each as one byte.
         */
        short r = 255;
        short g = 255;
        short b = 255;
        int intensity;

        public Rectangle getSubclassBounds() {
            return new Rectangle(this.pos.x - 8, this.pos.y - 8, 16, 16);
        }

        public Point3D getCenterPoint3D() {
            return new Point3D(this.pos.x, this.pos.y, this.pos.z);
        }

        public void setColor(int nr, int ng, int nb) {
            this.r = (short) nr;
            this.g = (short) ng;
            this.b = (short) nb;
        }

        public void setIntensity(int nintensity) {
            this.intensity = nintensity;
        }
    }

    /**
     * Placed object with the same 16x16 box around its position as a light.
     */
    public static final class Entity extends Element implements Serializable {
        Point3D pos;

        public Rectangle getSubclassBounds() {
            return new Rectangle(this.pos.x - 8, this.pos.y - 8, 16, 16);
        }

        public Point3D getCenterPoint3D() {
            return new Point3D(this.pos.x, this.pos.y, this.pos.z);
        }
    }

    /**
     * Receivers of redraw requests; mapChanged may get null or the map's reused cache rectangle.
     */
    public interface Listener {
        void mapChanged(Rectangle rectangle);

        void mapTransientChanged();

        void mapSizeChanged();
    }

    /**
     * Applied to each selected element by doSelectionActions.
     */
    public interface ElementAction {
        void doAction(Element element);
    }

    /**
     * Told by Line.setScript when a new script is added to the map.
     */
    public interface ScriptListener {
        void scriptsChanged();
    }
}
