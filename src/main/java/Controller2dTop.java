/*
 * Turns mouse events on the 2D top view into map edits. Each handler first maps the screen point
 * through screenToMap and then branches on the ViewControl mode and the mouse buttons. A press
 * records _dragStartPt and starts an action: placing a light, adding a sector point or moving a
 * clip corner. A drag moves the selection, draws a rubber band or resizes the clip. A release
 * finishes rubber-band selection or commits the clip, and a click selects the nearest light,
 * vertex, line or sector. The map's _transClip is shared across calls: a press in clip mode
 * creates it, a drag edits it, and a release commits it and sets it back to null.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handle mouse interaction in the 2d top-view of the map.
 */
public class Controller2dTop extends Controller2d {

    /**
     * Changes its argument in place and returns it, so callers pass a new Point3D. It undoes the
     * zoom, then moves the origin to the map centre and flips y so that map y grows upward.
     * Example: zoom 2, map size 1024x1024, screen (600,200) becomes (300,100), then (-212, 412).
     */
    public Point3D screenToMap(Point3D screenCoords){
        // get tranformed point
        screenCoords.x /= _view.getZoom();
        screenCoords.y /= _view.getZoom();
        // put in centered coords
        Dimension size = _map.getMapSize();
        screenCoords.x -= (size.width/2);
        screenCoords.y = (size.height/2) - screenCoords.y;
        return screenCoords;
    }

    public void mouseMoved(MouseEvent evt){
        Point3D ePt = new Point3D(evt.getPoint()); // the mouse event's point.
        Point3D dataPt = screenToMap(ePt);
        // The info pointer is updated on every move, even outside the map.
        _vc.setInfoPointer(dataPt);

        // if makingNewSector, create new transient and show it pt->cursor
        boolean inMap = _map.mapContains(dataPt);
        // While a sector is being drawn, the end of the preview edge follows the pointer (snapped
        // if snapping is on), but only inside the map.
        if (_vc.isMakingNewSector() && inMap){
            Point3D rolloverPt = _vc.isSnapEnabled() ? _vc.getSnapped(dataPt.x, dataPt.y, 0) : dataPt;
            _map.setTransient(true, null, rolloverPt);
            _map.notifyListenersTransient();
        }
    }

    /**
     * Called by doSelectionActions for each selected element, using the diff and vertVect that
     * mouseDragged sets just before the walk. Vertexes and lights are moved at once. Sectors and
     * lines only add their vertexes to vertVect, so a vertex shared by several selected sectors or
     * lines is moved once, after the walk.
     */
    Controller2d.DragAction _dragAction = new Controller2d.DragAction() {
        public void doAction(Map.Element elem) {
            if (elem instanceof Map.Vertex) {
                _map.moveVertexRelative((Map.Vertex)elem, diff, true);
            } else if (elem instanceof Map.LightSource) {
                _map.moveLightRelative((Map.LightSource)elem, diff, true);
            } else if (elem instanceof Map.Sector) {
                Map.Sector sector = (Map.Sector)elem;
                Map.Vertex[] verts = sector.s_vertexes;
                for (int j=0; j<verts.length; j++){
                    if (!vertVect.contains(verts[j]))  // dont do the same vertex twice.
                        vertVect.addElement(verts[j]);
                }
            } else if (elem instanceof Map.Line){
                Map.Line line = (Map.Line)elem;
                Map.Vertex[] verts = line.verts;
                if (!vertVect.contains(verts[0]))  // dont do the same vertex twice.
                    vertVect.addElement(verts[0]);
                if (!vertVect.contains(verts[1]))  // dont do the same vertex twice.
                    vertVect.addElement(verts[1]);
            }
        }
    };
    
    /**
     * Only one branch runs per event. Middle drag in select mode moves the selection, left drag in
     * select mode draws a rubber band, and clip mode resizes the transient clip.
     */
    public void mouseDragged(MouseEvent evt){
        Point3D ePt = new Point3D(evt.getPoint());
        Point3D toPt = screenToMap(ePt);
        _vc.setInfoPointer(toPt);
        int evtMod = evt.getModifiers(); // the mask for buttons, etc. that fired.

            // middle-button drag moves the selected elements around.
        if (  (evtMod & InputEvent.BUTTON2_MASK) != 0
            && _vc.isMode(ViewControl.MODE_SELECT)
            && _map.hasSelections())
            {
            Point3D diff = new Point3D(toPt);
            int snapDelta = _vc.getGridSize();
            int snapped = snapDelta/2;
            Map.Element elem = _map.getLastSelection();
            // Nothing can be moved without a last selection, even if hasSelections reported true.
            if (elem == null) return;

            // The offset is measured from _dragStartPt, which is moved forward only by the offset
            // actually applied. Sub-grid motion therefore builds up over several events instead of
            // being lost.
            diff.x = toPt.x - _dragStartPt.x;
            diff.y = toPt.y - _dragStartPt.y;
            // Rounds each axis to the nearest grid multiple, with halves rounded away from zero,
            // using Java's integer division toward zero. Example with grid 8 (half 4): diff 5
            // gives (5+4)/8*8 = 8, diff 3 gives 0, and diff -5 gives (-9)/8*8 = -8.
            if (_vc.isSnapEnabled()){
                // make sure this movement will snap a vertex to same grid line.
                if (diff.x >= snapped)
                    diff.x = ((diff.x+snapped) / snapDelta) * snapDelta;
                else if (diff.x <= -snapped)
                    diff.x = ((diff.x-snapped) / snapDelta) * snapDelta;
                else
                    diff.x = 0;
                if (diff.y >= snapped)
                    diff.y = ((diff.y+snapped) / snapDelta) * snapDelta;
                else if (diff.y <= -snapped)
                    diff.y = ((diff.y-snapped) / snapDelta) * snapDelta;
                else
                    diff.y = 0;
            }
            // A zero offset, for example while a snapped drag is still under half a grid, changes
            // nothing and sends no repaint.
            if (diff.x != 0 || diff.y != 0){
                _dragStartPt.setLocation(_dragStartPt.x + diff.x, _dragStartPt.y + diff.y, 0);
                _dragAction.diff = diff; // set the displacement
                // Cleared before each walk so that vertexes collected on the previous drag event
                // are not moved again.
                _dragAction.vertVect.clear(); // clear the vertVect
                _map.doSelectionActions(_dragAction); // fill out the vertVect
                for (Iterator<Map.Vertex> iter = _dragAction.vertVect.iterator(); iter.hasNext();){
                    Map.Vertex vert = iter.next();
                    _map.moveVertexRelative(vert, diff, true);
                }
                // Repaints from the cached clip rather than the whole view.
                _map.notifyListenersFromCachedClip();
            }
            } // end move elt

            // left-button drag creates a rubber band for selection
        else if ( (evtMod & InputEvent.BUTTON1_MASK) != 0
            && _vc.isMode(ViewControl.MODE_SELECT)) {
            // Normalising to the minimum corner and absolute sizes keeps the band valid when
            // dragging up or left. In z it covers nearly the full map height: with height 256, it
            // starts at -127 and has a depth of 255.
            int rbx = Math.min(_dragStartPt.x, toPt.x);
            int rby = Math.min(_dragStartPt.y, toPt.y);
            int rbz = -_map.getMapHeightZ()/2 + 1;
            int rbdx = Math.abs(toPt.x - _dragStartPt.x);
            int rbdy = Math.abs(toPt.y - _dragStartPt.y);
            int rbdz = _map.getMapHeightZ() - 1;
            _map.setRubberBand(rbx, rby, rbz, rbdx, rbdy, rbdz);
            _view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // mouseReleased checks this flag to run rubber-band selection instead of its other
            // branches.
            _rubberBanding = true;
            } // end rubber band

        else if ( _map._transClip != null && _vc.isMode(ViewControl.MODE_SET_CLIP)) {
            if ( (evtMod & InputEvent.BUTTON1_MASK) != 0){
                // A left drag moves the near corner while keeping the far edges fixed. It only
                // applies while the pointer is before the far edge, so the size stays positive.
                // Example: x=0, width=100, pointer at 30 gives x=30, width=70, and the right edge
                // stays at 100.
                if (toPt.x < _map._transClip.x + _map._transClip.width){
                    _map._transClip.width -= toPt.x - _map._transClip.x;
                    _map._transClip.x = toPt.x;
                }
                if (toPt.y < _map._transClip.y + _map._transClip.height){
                    _map._transClip.height -= toPt.y - _map._transClip.y;
                    _map._transClip.y = toPt.y;
                }
                _map.notifyListenersTransient();
            }
            // A right drag sets the far edge, but only when the pointer is past the near edge, so
            // the near corner never moves.
            if ( (evtMod & InputEvent.BUTTON3_MASK) != 0){
                if (toPt.x > _map._transClip.x){
                    _map._transClip.width = toPt.x - _map._transClip.x;
                }
                if (toPt.y > _map._transClip.y){
                    _map._transClip.height = toPt.y - _map._transClip.y;
                }
                _map.notifyListenersTransient();
            }
        } // end set clip
    } // end mouseDragged

    public void mousePressed(MouseEvent evt){
        Point3D ePt = new Point3D(evt.getPoint());
        int evtMod = evt.getModifiers();
        Point3D clickPt = screenToMap(ePt);
        Map.Element elem;
        // Every press resets the drag origin that mouseDragged uses both for moving and for the
        // rubber band.
        _dragStartPt.setLocation(clickPt);

            // if middle-mouse button down in select mode, prepare to drag elt.
        if (_vc.isMode(ViewControl.MODE_SELECT)
            && (evtMod & InputEvent.BUTTON2_MASK) != 0){
            // A middle press only changes the cursor. The movement itself happens in mouseDragged.
            elem = _map.getLastSelection();
            if (elem != null){
                _view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
            } // end middle-mouse button elt move

            // make new light thingy
        else if ( _vc.isMode(ViewControl.MODE_NEW_LIGHT)) {
            Point3D newPt = _vc.isSnapEnabled() ? _vc.getSnapped(clickPt) : clickPt;
            // A light already found at the point makes a beep instead of adding a second light
            // there. New lights are white with intensity 256 at z 0.
            if (_map.findLight(newPt) != null)
                Toolkit.getDefaultToolkit().beep();
            else {
                Map.LightSource light = new Map.LightSource();
                light.pos.setLocation(newPt.x, newPt.y, 0);
                light.r = 255;
                light.g = 255;
                light.b = 255;
                light.intensity = 256;
                _map.addLight(light);
            }
            } // end make new light

            // make new sector!
        else if ( _vc.isMode(ViewControl.MODE_NEW_SECTOR)){
            // While a sector is in progress, a middle press cancels it, a right press finishes it
            // if it has at least three points, and a left press adds a point.
            if (_vc.isMakingNewSector()){
                if ((evtMod & InputEvent.BUTTON2_MASK) != 0) // cancel mode with middle-click
                    _vc.cancelNewSector();
                else if ((evtMod & InputEvent.BUTTON3_MASK) != 0){ // END mode with an iron fist
                    if (_map.numPtsInProg <= 2)
                        System.out.println(" polygon needs 3 verts or more");
                    else{
                        Map.Sector newSector = new Map.Sector(_map.ptsInProg, _map.numPtsInProg);
                        _map.addSector(newSector);
                        _vc.cancelNewSector();
                    }
                }
                else if ((evtMod & InputEvent.BUTTON1_MASK)!= 0){
                    Point3D newPt = _vc.isSnapEnabled()
                        ? _vc.getSnapped(clickPt.x, clickPt.y, 0)
                        : clickPt;
                    // ptsInProg holds x values in row 0 and y values in row 1. Index 0 is skipped
                    // here because hitting the first point closes the sector below instead of
                    // being refused.
                    for (int i=1; i<_map.numPtsInProg; i++)
                        if (_map.ptsInProg[0][i] == newPt.x
                            && _map.ptsInProg[1][i] == newPt.y){
                            System.out.println(" don't put a vertex there, dumbass.");
                            return;
                        }
                    if (_map.ptsInProg[0][0] == newPt.x
                        && _map.ptsInProg[1][0] == newPt.y){
                            // if clicked on first pt, we are forcing the sector.
                        System.out.println(" forcing sector close");
                        if (_map.numPtsInProg <= 2)
                            System.out.println(" polygon needs 3 verts or more");
                        else{
                            Map.Sector newSector
                               = new Map.Sector(_map.ptsInProg, _map.numPtsInProg);
                            _map.addSector(newSector);
                            _vc.cancelNewSector();
                        }
                        return;
                    } // end close sect on first pt.
                    else{
                        // Adds the point, moves both ends of the preview edge to it, and repaints
                        // only the bounds of the polygon built so far.
                        _map.addInProgress(newPt);
                        _map.setTransient(true, newPt, newPt);
                        Polygon poly = new Polygon(_map.ptsInProg[0], _map.ptsInProg[1], _map.numPtsInProg);
                        _map.notifyListeners(poly.getBounds());
                    }
                } // end add point
            } // end handle already making one
            else {
                if ((evtMod & InputEvent.BUTTON1_MASK) != 0){
                        // left-click starts a new sector
                    Point3D newPt = _vc.isSnapEnabled()
                        ? _vc.getSnapped(clickPt.x, clickPt.y, 0)
                        : clickPt;
                    // The first left press starts a new sector at the (snapped) point. Other
                    // buttons do nothing until a sector exists.
                    _vc.startNewSector(newPt);
                }
            }
        } // end if mode

            // adjust the clip area corners
        if (_vc.isMode(ViewControl.MODE_SET_CLIP)){
            // On the first press the user clip is copied. Edits go to the copy until mouseReleased
            // commits it.
            if (_map._transClip == null)
                _map._transClip = new Rectangle(_map._clip);
            Rectangle clip = new Rectangle(_map._transClip);

            if ((evtMod & InputEvent.BUTTON1_MASK)!= 0){
                    // don't let clip expand from here beyond farthest extent.
                if (clickPt.x < _map._transClip.x + _map._transClip.width){
                    _map._transClip.width -= clickPt.x - _map._transClip.x;
                    _map._transClip.x = clickPt.x;
                }
                if (clickPt.y < _map._transClip.y + _map._transClip.height){
                    _map._transClip.height -= clickPt.y - _map._transClip.y;
                    _map._transClip.y = clickPt.y;
                }
                _view.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                _map.notifyListenersTransient();
            }
            if ((evtMod & InputEvent.BUTTON3_MASK)!= 0){
                    // don't let clip expand from here beyond farthest extent.
                if (clickPt.x > _map._transClip.x)
                    _map._transClip.width = clickPt.x - _map._transClip.x;
                if (clickPt.y > _map._transClip.y)
                    _map._transClip.height = clickPt.y - _map._transClip.y;
                _view.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                _map.notifyListenersTransient();
            }
        } // end set clip mode
    } // end mousePressed

    public void mouseReleased(MouseEvent evt){
        int evtMod = evt.getModifiers();
        Map.Element elem;
        if (_rubberBanding){
            // Built from the band's two stored points, using the second as width and height.
            Rectangle rBand = new Rectangle(
                _map._rubberBand[0].x,
                _map._rubberBand[0].y,
                _map._rubberBand[1].x,
                _map._rubberBand[1].y);
            // Only the part of the band inside the map clip is used for hit tests.
            Rectangle rClip = rBand.intersection(_map._clip);
            _map.unsetRubberBand();
            _rubberBanding = false;
            _view.setCursor(null);

                // clear selection array
            if (evt.isControlDown() || evt.isShiftDown()){
            }
            else{
                // Without Ctrl or Shift the band replaces the selection. With Shift it adds to it,
                // and with Ctrl it toggles.
                _map.clearSelections(true);
            }
                // do we have a selection already
            elem = _map.getLastSelection();

            // One band selects only one kind of element: the kind of the last selection. With
            // nothing selected, it is the first auto-select kind that is enabled, in the order
            // sectors, lines, vertexes, lights. A sector only needs to overlap the band.
            if ((elem == null && _vc.isAutoSelect(ViewControl.AUTO_SECTORS))
                || elem instanceof Map.Sector){
                for (Map.Sector sect : (Vector<Map.Sector>) _map.sectors){
                    if (sect.getPolygon().intersects(rClip)){
                        if (evt.isControlDown())
                            _map.toggleSelection(sect, true);
                        else
                            _map.addSelection(sect, true);
                    }
                }
            }
            else if ( (elem == null && _vc.isAutoSelect(ViewControl.AUTO_LINES))
                || elem instanceof Map.Line){
                // A line is taken only if both of its end vertexes lie within the band grown by 2.
                rClip.grow(2,2);
                for (Map.Line line : (Vector<Map.Line>) _map.lines){
                    if (rClip.contains(line.verts[0].x, line.verts[0].y) // test the ends
                        && rClip.contains(line.verts[1].x, line.verts[1].y) ){
                        if (evt.isControlDown())
                            _map.toggleSelection(line, true);
                        else
                            _map.addSelection(line, true);
                    }
                }
            }
            else if ( (elem == null && _vc.isAutoSelect(ViewControl.AUTO_VERTS))
                || elem instanceof Map.Vertex){
                // The tolerance grows with element size: 4 for vertexes here and 16 for lights
                // below.
                rClip.grow(4,4);
                for (Map.Vertex vert : (Vector<Map.Vertex>) _map.vertexes){
                    if (rClip.contains(vert.x, vert.y)){
                        if (evt.isControlDown())
                            _map.toggleSelection(vert, true);
                        else
                            _map.addSelection(vert, true);
                    }
                }
            }
            else if ( (elem == null && _vc.isAutoSelect(ViewControl.AUTO_LIGHTS))
                || elem instanceof Map.LightSource){
                rClip.grow(16,16);
                for (Map.LightSource light : (Vector<Map.LightSource>) _map.lights){
                    if (rClip.contains(light.pos.x, light.pos.y)){
                        if (evt.isControlDown())
                            _map.toggleSelection(light, true);
                        else
                            _map.addSelection(light, true);
                    }
                }
            }
            else if (elem == null && _vc.isAutoSelect(ViewControl.AUTO_ENTITIES)){
                // not implemented.
            }
                // else ignore

            if (_map._isClipCached){
                // The whole band, not just its clipped part, is added to the cached repaint area,
                // so the erased band outline is also redrawn.
                _map.addCacheClip(rBand);
                _map.notifyListenersFromCachedClip();
            }
            else
                _map.notifyListenersTransient();
            }
        else if ( _vc.isMode(ViewControl.MODE_SELECT)
            && (evtMod & InputEvent.BUTTON2_MASK) != 0){
            // Ends a middle-button move by restoring the default cursor.
            _view.setCursor(null);
        }
        else if (_vc.isMode(ViewControl.MODE_SET_CLIP) && _map._transClip != null){
            _view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Commits the edited copy and sets it to null, so the next press copies the new user
            // clip again.
            _map.setUserClip(_map._transClip);
            _map._transClip = null;
        }
    } // end

    public void mouseClicked(MouseEvent evt){
        Object o_obj = evt.getSource();
        if (o_obj instanceof Component){
            Component comp = (Component)o_obj;
            // Gives the clicked component keyboard focus.
            comp.requestFocus();
        }

        Point3D pt = new Point3D(evt.getPoint());
        Point3D clickPt = screenToMap(pt);
        int evtMod = evt.getModifiers();
        boolean b_ctl = (evtMod & InputEvent.CTRL_MASK) != 0;
            // allow shift-modifier...
        boolean b_shift = (evtMod & InputEvent.SHIFT_MASK) != 0;
            // ...or neither.
        boolean b_noMod = !b_ctl && !b_shift;
        Map.Element elem;

            // left-mouse default select 
        if ((_vc.isMode(ViewControl.MODE_SELECT))
            && (evtMod & InputEvent.BUTTON1_MASK) != 0){
            // Clicks outside the map clip are ignored.
            if (!_map._clip.contains(clickPt))
                return;

            // Lights, vertexes, lines and sectors are tested in that order, and the first hit
            // returns. With Ctrl or Shift held, a kind is only searched if nothing is selected or
            // the last selection is of that kind, which keeps a multi-selection to one kind.
            elem = _map.getLastSelection();
            if (b_noMod || elem == null
                || elem instanceof Map.LightSource) {
                for (Map.LightSource light : (Vector<Map.LightSource>) _map.lights) {
                    // Lights are hit within 16 map units of the click and vertexes within 4. Ctrl
                    // toggles, Shift adds, and no modifier replaces the selection.
                    if (VMath.inRange(light.pos.x, light.pos.y, clickPt.x, clickPt.y, 16.0)){
                        if (b_ctl)
                            _map.toggleSelection(light, false);
                        else if (b_shift)
                            _map.addSelection(light, false);
                        else
                            _map.setSelection(light, false);
                        return;
                    }
                }
            }

            elem = _map.getLastSelection();
            if (b_noMod || elem == null
                || elem instanceof Map.Vertex) {
                for (Map.Vertex vert : (Vector<Map.Vertex>) _map.vertexes) {
                    if (VMath.inRange(vert.x, vert.y, clickPt.x, clickPt.y, 4.0)){
                        if (b_ctl)
                            _map.toggleSelection(vert, false);
                        else if (b_shift)
                            _map.addSelection(vert, false);
                        else
                            _map.setSelection(vert, false);
                        return;
                    }
                }
            }

            elem = _map.getLastSelection();
            if (b_noMod || elem == null
                || elem instanceof Map.Line) {
                double dist;
                for (Map.Line line : (Vector<Map.Line>) _map.lines){
                    dist = VMath.distFromLine(
                        clickPt.x, clickPt.y,
                        line.verts[0].x, line.verts[0].y,
                        line.verts[1].x, line.verts[1].y,
                        true);
                    // Lines are hit within 8 units when something is already selected, and within
                    // 4 otherwise.
                    if (dist <= ((elem != null) ? 8 : 4)){
                        if (b_ctl)
                            _map.toggleSelection(line, false);
                        else if (b_shift)
                            _map.addSelection(line, false);
                        else
                            _map.setSelection(line, false);
                        return;
                    }
                }
            }
            
            elem = _map.getLastSelection();
            if (b_noMod || elem == null
                || elem instanceof Map.Sector) {
                for (Map.Sector sect : (Vector<Map.Sector>) _map.sectors){
                    // A sector is hit only if the click is inside its polygon, so it is tested
                    // last, after the smaller targets.
                    if (sect.getPolygon().contains(clickPt)) {
                        if (b_ctl)
                            _map.toggleSelection(sect, false);
                        else if (b_shift)
                            _map.addSelection(sect, false);
                        else
                            _map.setSelection(sect, false);
                        return;
                    }
                }
            }
            
                // nothing hit: drop the selection unless a modifier is held
            if (!b_shift && !b_ctl)
                _map.clearSelections(false);
        }
    } // end mouseClicked

    /**
     * Everything is set up by Controller2d's constructor. The _dragAction field is created when
     * the object is built.
     */
    public Controller2dTop(){
        super();
    }
}
