/*
 * Ties a list of 2D view/controller pairs to one Map, builds the shared edit and select menus, and
 * keeps an info bar of mode, grid size, zoom and pointer position current. Menu clicks and
 * per-view key bindings both reach MenuListener or ClipboardListener, which recognize menu items
 * by event source and key bindings by action command, then act on the Map. As a Map listener, the
 * object re-enables edit items from the current selection on each mapChanged. Mode, autoselect
 * kind and snapping live in the menu items themselves and are polled on demand, while grid size,
 * the clipboard element and the new-sector flag are fields. Views get their map only through
 * setMap, and grid or pointer updates need that map set.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/** Controls the 2d views, their editing menus and the info bar.
 */
public class ViewControl implements Map.Listener {
    // these are the editor states
    public static int MODE_NONE       = 0;
    /**
     * Editor modes; getMode returns one of these and isMode compares against it, so the values
     * only need to be distinct.
     */
    public static int MODE_SELECT     = 1;
    public static int MODE_NEW_SECTOR = 2;
    public static int MODE_NEW_LIGHT  = 3;
    public static int MODE_NEW_ENTITY = 4;
    public static int MODE_SET_CLIP   = 5;
    // autoselect modes
    public static int AUTO_NONE     = 0;
    /**
     * Autoselect kinds returned by getAutoSelectMode; select all and invert also map each kind to
     * one of the map's element lists.
     */
    public static int AUTO_SECTORS  = 1;
    public static int AUTO_LINES    = 2;
    public static int AUTO_VERTS    = 3;
    public static int AUTO_LIGHTS   = 4;
    public static int AUTO_ENTITIES = 5;
    // menu item action command strings
    private static final String SELECT_CMD      = "Select";
    /**
     * Command strings sent by per-view key bindings and matched with equals in the listeners. A
     * menu item's action command defaults to its label, and the Copy, Cut, Paste and Unselect
     * labels equal their command strings, so either path lands on the same branch.
     */
    private static final String NEW_SECTOR_CMD  = "NewSect";
    private static final String NEW_LIGHT_CMD   = "NewLight";
    private static final String SNAP_CMD        = "Snap";
    private static final String CLEAR_CMD       = "Clear";
    private static final String GRID_SMALLER_CMD = "GridSmaller";
    private static final String GRID_LARGER_CMD  = "GridLarger";
    private static final String COPY_CMD         = "Copy";
    private static final String CUT_CMD          = "Cut";
    private static final String PASTE_CMD        = "Paste";
    private static final String MERGEVERTS_CMD   = "MergeVerts";
    private static final String FLIPLINE_CMD     = "FlipLine";
    private static final String SPLITLINE_CMD    = "SplitLine";
    private static final String UNSELECT_CMD     = "Unselect";
    private static final String STAIRS_CMD       = "MakeStairs";
    private static final String SET_CLIP_CMD     = "SetClip";
    private static final String EXPAND_CLIP_CMD  = "ExpandClip";
    private static final String SHRINK_CLIP_CMD  = "ShrinkClip";
    
    
    // shared view/controller pair menu
    private JMenu _menu;
    
    // the map
    private Map _map;
    
    // the current snapping grid size in damn pixels
    private int _gridSize = 64;
    
    // flag that is true if the user is currently in the process of
    // adding a new sector
    private boolean _makingNewSector = false;
    
    // our viewer/controller pairs
    private Vector _vcPairs = new Vector(3);
    
    /**
     * One registered view with its controller; actions reach the view for painting and cursors and
     * the controller for the map.
     */
    private class VCPair {
        View2d _view = null;
        Controller2d _controller = null;
        
        VCPair(View2d view, Controller2d controller) {
            _view = view;
            _controller = controller;
        }
    }
    
    /**
     * Select, new sector, new light and clip join one ButtonGroup in the constructor; the keys in
     * their labels are bound on each view by registerViewController, not set as menu accelerators.
     */
    private JRadioButtonMenuItem
        _selectItem        = new JRadioButtonMenuItem("Select Mode (s)", true),
        _newSectorItem     = new JRadioButtonMenuItem("New Sector Mode (a)", false),
        _newLightItem      = new JRadioButtonMenuItem("New Light Mode (f)", false),
        _newEntityItem     = new JRadioButtonMenuItem("New Entity Mode (e)", false),
        _clipItem          = new JRadioButtonMenuItem("Clip Mode (c)", false);
    
    /**
     * Snap state exists only in this item: isSnapEnabled, setInfoPointer and the grid field text
     * all read isSelected. It starts checked, so the grid field first shows "64 (S)".
     */
    private JCheckBoxMenuItem
        _snapItem = new JCheckBoxMenuItem("Snap to Grid (c-g)", true);
    
    /**
     * The int argument is a menu mnemonic; the keys in parentheses are separate bindings installed
     * on each view by registerViewController.
     */
    private JMenuItem
        _gridLargerItem              = new JMenuItem("Grid Larger (])", KeyEvent.VK_G),
        _gridSmallerItem             = new JMenuItem("Grid Smaller ([)", KeyEvent.VK_S),
        _clearItem                   = new JMenuItem("Clear (c-k)", KeyEvent.VK_L),
        _mergeVertsItem              = new JMenuItem("Merge Verts (c-m)", KeyEvent.VK_M),
        _flipLineItem                = new JMenuItem("Flip Line(s) (c-f)", KeyEvent.VK_F),
        _splitLineItem               = new JMenuItem("Split Line (c-i)", KeyEvent.VK_D),
        _copy                        = new JMenuItem("Copy", KeyEvent.VK_C),
        _cut                         = new JMenuItem("Cut", 'u'),
        _paste                       = new JMenuItem("Paste", KeyEvent.VK_P),
        _stairsItem                  = new JMenuItem("Create Stairs (c-t)", KeyEvent.VK_T),
        _shrinkClipItem              = new JMenuItem("Shrinkwrap Clip (c-w)", 'w'),
        _expandClipItem              = new JMenuItem("Expand Clip (c-a)", 'x');
    
    /**
     * Menu that receives the selection commands and the autoselect choices; set once by the
     * constructor.
     */
    private JMenu _selectMenu = null;
    
    private JMenuItem
        _selectAllItem               = new JMenuItem("Select All"),
        _unselectItem                = new JMenuItem("Unselect"),
        _invertSelectionItem         = new JMenuItem("Invert Selection");
    
    /**
     * Autoselect kinds, grouped in the constructor with sectors as the starting choice. No
     * listener is attached; getAutoSelectMode polls them when asked.
     */
    private JRadioButtonMenuItem
        _autoSelectSectsItem     = new JRadioButtonMenuItem("Autoselect Sects", true),
        _autoSelectLinesItem     = new JRadioButtonMenuItem("Autoselect Lines", false),
        _autoSelectVertsItem     = new JRadioButtonMenuItem("Autoselect Verts", false),
        _autoSelectLightsItem    = new JRadioButtonMenuItem("Autoselect Lights", false),
        _autoSelectEntitiesItem  = new JRadioButtonMenuItem("Autoselect Entities", false);
    
    /**
     * Callback applied to each VCPair by performVCPairActions, so one loop serves repainting,
     * cursor changes and map changes.
     */
    private interface VCPairAction {
        void doAction(VCPair pair);
    }
    
    // perform a VCPairAction to all view/controller pairs
    private void performVCPairActions(VCPairAction a) {
        // Visits pairs in registration order; with no pairs registered nothing happens.
        Iterator i = _vcPairs.iterator();
        while (i.hasNext()) {
            VCPair vcp = (VCPair) i.next();
            a.doAction(vcp);
        }
    }
    
    // a simple method repainting all known views
    private VCPairAction _repaintAction = new VCPairAction() {
        // Shared instance reused by setGridSize, so every view and both of its rules redraw after
        // a size change.
        public void doAction(VCPair vcp) {
            vcp._view.repaint();
            // Besides the view itself, its two rules are repainted.
            vcp._view.getRule(View2d.HORIZONTAL).repaint();
            vcp._view.getRule(View2d.VERTICAL).repaint();
        }
    };
    
    /**
     * Moves the listener registration from the old map to the new one and hands the new map to
     * every registered controller and view. registerViewController passes no map, so pairs
     * registered after this call receive one only from a later setMap.
     */
    public void setMap(Map map) {
        // Detaching first stops the old map's changes from driving this object's menu enabling.
        if (_map != null)
            _map.listeners.removeElement(this);
        _map = map;
        // A null map is still pushed to every pair, but setGridSize and setInfoPointer read the
        // map and need a non-null one.
        if (_map != null)
            _map.listeners.addElement(this);
        performVCPairActions(new VCPairAction() {
            public void doAction(VCPair vcp) {
                vcp._controller.setMap(_map);
                vcp._view.setMap(_map);
            }
        });
    }
    
    /** Sets the current grid size.
     * Must be at least 10 and no larger than half the map size.
     */
    public void setGridSize(int sz) {
        // Limits come from the map, so one must be set before the first call. With a 1024 by 1024
        // map, sizes 10 to 512 are allowed; doubling 512 gives 1024, which is rejected and 512
        // stays.
        Dimension d = _map.getMapSize();
        // An out-of-range size is dropped silently, yet the text and repaint below still run, so
        // the display always shows the size actually kept.
        if (sz >= 10 && sz <= d.width / 2 && sz <= d.height / 2)
            _gridSize = sz;
        // The " (S)" suffix marks snapping as on; the snap item handler writes the same format.
        _infoBar._gridSizeField.setText("" + _gridSize + (_snapItem.isSelected() ? " (S)" : ""));
        performVCPairActions(_repaintAction);
    }
    
    public int getGridSize() { return _gridSize; }
    
    /** snaps the arg point to the current grid */
    public Point3D getSnapped(int xi, int yi, int zi) {
        // Rounds each coordinate to the nearest grid multiple, halves going away from zero.
        // Integer division truncates toward zero, so the half step is added for positive values
        // and subtracted otherwise. With grid 64: 100 gives 132/64=2, so 128; -100 gives
        // -132/64=-2, so -128; 95 gives 64; 96 gives 128; 0 takes the else branch as -32/64=0.
        int tmp = _gridSize / 2;
        Point3D p = new Point3D();
        if (xi > 0)
            p.x = (xi + tmp)/_gridSize * _gridSize;
        else
            p.x = (xi - tmp)/_gridSize * _gridSize;
        if (yi > 0)
            p.y = (yi + tmp)/_gridSize * _gridSize;
        else
            p.y = (yi - tmp)/_gridSize * _gridSize;
        if (zi > 0)
            p.z = (zi + tmp)/_gridSize * _gridSize;
        else
            p.z = (zi - tmp)/_gridSize * _gridSize;
        return p;
    }
    
    /**
     * Same rounding for a point; a new Point3D is returned and the argument's fields are only
     * read.
     */
    public Point3D getSnapped(Point3D a) {
        return getSnapped(a.x, a.y, a.z);
    }
    
    /**
     * Checks the items in a fixed order and returns the first one selected; AUTO_NONE comes back
     * only when none is selected.
     */
    public int getAutoSelectMode() {
        if (_autoSelectSectsItem.isSelected())
            return AUTO_SECTORS;
        if (_autoSelectLinesItem.isSelected())
            return AUTO_LINES;
        if (_autoSelectVertsItem.isSelected())
            return AUTO_VERTS;
        if (_autoSelectLightsItem.isSelected())
            return AUTO_LIGHTS;
        if (_autoSelectEntitiesItem.isSelected())
            return AUTO_ENTITIES;
        return AUTO_NONE;
    }
    
    public boolean isAutoSelect(int mode) {
        return getAutoSelectMode() == mode;
    }
    
    /**
     * Same polling as getAutoSelectMode; if more than one item were selected, the earlier check
     * wins.
     */
    public int getMode() {
        if (_selectItem.isSelected())
            return MODE_SELECT;
        if (_newSectorItem.isSelected())
            return MODE_NEW_SECTOR;
        if (_newLightItem.isSelected())
            return MODE_NEW_LIGHT;
        if (_newEntityItem.isSelected())
            return MODE_NEW_ENTITY;
        if (_clipItem.isSelected())
            return MODE_SET_CLIP;
        return MODE_NONE;
    }
    
    public boolean isMode(int mode) {
        return getMode() == mode;
    }
    
    /**
     * Reads the item directly, so a toggle from the menu or from the Ctrl+G binding shows up at
     * once.
     */
    public boolean isSnapEnabled() {
        return _snapItem.isSelected();
    }
    
    // let's view/controller pairs know about the new cursor type
    VCPairAction _cursorAction = new VCPairAction() {
        // Reads _viewCursor when it runs, not when created, which is why setViewCursors stores the
        // cursor before running it.
        public void doAction(VCPair vcp) {
            vcp._view.setCursor(_viewCursor);
        }
    };
    
    /**
     * Cursor last pushed to all views; select mode passes null.
     */
    private Cursor _viewCursor = null;
    
    public void setViewCursors(Cursor c) {
        // Must be assigned before the loop, because _cursorAction reads this field.
        _viewCursor = c;
        performVCPairActions(_cursorAction);
    }
    
    /**
     * Wires a new pair both ways, makes the controller receive the view's mouse input and installs
     * the key bindings; the map is not passed here.
     */
    public void registerViewController(View2d view, Controller2d controller) {
        // Kept so later repaint, cursor and setMap actions reach this pair.
        _vcPairs.addElement(new VCPair(view, controller));
        controller.setView(this, view);
        view.setController(this, controller);
        
        view.addMouseListener(controller);
        view.addMouseMotionListener(controller);
        // New views start with a crosshair even in select mode; the next mode change replaces it
        // for every view.
        view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        
        // WHEN_FOCUSED bindings fire only while this view has keyboard focus. The view, not a menu
        // item, is the event source, so the listeners recognize these by command string.
        view.registerKeyboardAction(menuListener, SELECT_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, 0),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, NEW_SECTOR_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_A, 0),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, NEW_LIGHT_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_F, 0),
                JComponent.WHEN_FOCUSED);
        // Plain C selects clip mode while Ctrl+C below copies; only the modifier mask tells them
        // apart.
        view.registerKeyboardAction(menuListener, SET_CLIP_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_C, 0),
                JComponent.WHEN_FOCUSED);
        
        view.registerKeyboardAction(menuListener, SNAP_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, CLEAR_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, GRID_SMALLER_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, 0),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, GRID_LARGER_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, 0),
                JComponent.WHEN_FOCUSED);
        // Clipboard keys go to clipboardListener; like menuListener it is an instance field,
        // already set before any constructor body and so before this method can run.
        view.registerKeyboardAction(clipboardListener, COPY_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(clipboardListener, CUT_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(clipboardListener, PASTE_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, MERGEVERTS_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, FLIPLINE_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, SPLITLINE_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, STAIRS_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(menuListener, SHRINK_CLIP_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        // Ctrl+A expands the clip to the whole map; select all has no key binding.
        view.registerKeyboardAction(menuListener, EXPAND_CLIP_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        // Escape clears the selection and, in new sector mode, drops an unfinished sector.
        view.registerKeyboardAction(menuListener, UNSELECT_CMD,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_FOCUSED);
    }
    
    /**
     * Does nothing unless a sector is in progress, so any branch may call it unconditionally. It
     * resets the in-progress point count, clears the transient and notifies listeners with null
     * bounds.
     */
    void cancelNewSector() {
        if (_makingNewSector) {
            _map.numPtsInProg = 0;
            _makingNewSector = false;
            _map.setTransient(false, null, null);
            _map.notifyListeners(null);
        }
    }
    
    // start making a new sector at the given point
    void startNewSector(Point p) {
        // The flag is set before the notification below, so isMakingNewSector already reports true
        // to anything reacting to it.
        _makingNewSector = true;
        _map.addInProgress(p);
        // A transient from p to p is a zero-length segment at the first point.
        _map.setTransient(true, p, p);
        _map.notifyListeners(null);
    }
    
    boolean isMakingNewSector() { return _makingNewSector; }
    
    /**
     * Single row of read-only fields; the outer methods write these fields directly, and the
     * ViewControl constructor builds this panel before anything else.
     */
    private class InfoBar extends JPanel {
        JTextField _modeField,
        _gridSizeField,
        _zoomField,
        _mouseField,
        _snappedField;
        
        private InfoBar() {
            _modeField = new JTextField(9);
            _gridSizeField = new JTextField(6);
            _zoomField = new JTextField(4);
            _mouseField = new JTextField(12);
            _snappedField = new JTextField(12);
            _modeField.setEditable(false);
            _gridSizeField.setEditable(false);
            _zoomField.setEditable(false);
            _mouseField.setEditable(false);
            _snappedField.setEditable(false);
            _modeField.setBorder(BorderFactory.createLoweredBevelBorder());
            _gridSizeField.setBorder(BorderFactory.createLoweredBevelBorder());
            _zoomField.setBorder(BorderFactory.createLoweredBevelBorder());
            _mouseField.setBorder(BorderFactory.createLoweredBevelBorder());
            _snappedField.setBorder(BorderFactory.createLoweredBevelBorder());
            // _snapItem already exists here, since the outer object's field initializers run
            // before its constructor creates this panel.
            _snappedField.setEnabled(_snapItem.isSelected());
            // Labels get weightx 0 and fields 1, so spare width goes to the fields while labels
            // keep their natural size.
            setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridy = 0;
            gc.gridx = 0;
            gc.weighty = 0;
            gc.fill = GridBagConstraints.HORIZONTAL;
            
            gc.weightx = 0;
            add(new JLabel("Mode: "), gc);
            gc.gridx++;
            gc.weightx = 1;
            add(_modeField, gc);
            gc.gridx++;
            gc.weightx = 0;
            add(new JLabel("Grid: "), gc);
            gc.gridx++;
            gc.weightx = 1;
            add(_gridSizeField, gc);
            gc.gridx++;
            gc.weightx = 0;
            add(new JLabel("Zoom: "), gc);
            gc.gridx++;
            gc.weightx = 1;
            add(_zoomField, gc);
            gc.gridx++;
            gc.weightx = 0;
            add(new JLabel("Cursor: "), gc);
            gc.gridx++;
            gc.weightx = 1;
            add(_mouseField, gc);
            gc.gridx++;
            gc.weightx = 0;
            add(new JLabel("Snapped: "), gc);
            gc.gridx++;
            gc.weightx = 1;
            add(_snappedField, gc);
            gc.gridx++;
            // weightx is still 1 from the last field, so this empty panel also takes a share of
            // spare width at the right end.
            add(new JPanel(), gc);
        }
    }
    
    private InfoBar _infoBar;
    
    /**
     * Returned so the caller can place the bar; this object keeps writing into it afterwards.
     */
    public JPanel getInfoBar() { return _infoBar; }
    
    /**
     * Shows the raw position and, with snapping on, the snapped one; with snapping off both fields
     * show the same point. With grid 64 and snap on, 100, -100, 0 shows 128, -128, 0 as snapped.
     */
    void setInfoPointer(Point3D p) {
        _infoBar._mouseField.setText("" + p.x + ", " + p.y + ", " + p.z);
        Point3D s = _snapItem.isSelected() ? getSnapped(p) : p;
        _infoBar._snappedField.setText("" + s.x + ", " + s.y + ", " + s.z);
        // Positions outside the map grey out both fields; the snapped field is also greyed while
        // snapping is off.
        boolean b = _map.mapContains(p);
        _infoBar._mouseField.setEnabled(b);
        _infoBar._snappedField.setEnabled(b && _snapItem.isSelected());
    }
    
    /**
     * A null view clears and disables the zoom and pointer fields; the mode and grid fields keep
     * their text.
     */
    void setInfoCurrent(View2d view, Controller2d ctrlr) {
        if (view != null) {
            setInfoZoom(view.getZoom());
        } else {
            _infoBar._zoomField.setText("");
            _infoBar._mouseField.setText("");
            _infoBar._snappedField.setText("");
            _infoBar._mouseField.setEnabled(false);
            _infoBar._snappedField.setEnabled(false);
        }
    }
    
    void setInfoZoom(float zoom) {
        // Zoom as a whole percentage, truncated: 1.5 shows "150 %", 0.333 shows "33 %".
        _infoBar._zoomField.setText("" + (int)(100 * zoom) + " %");
    }
    
    // this action may be repeated for each sector, line, or vertex selection
    private Map.ElementAction _flipAction = new Map.ElementAction() {
        // Dispatches on element type: a line is flipped itself, a sector or a vertex goes to the
        // map's matching flip call, and any other element is skipped.
        public void doAction(Map.Element e) {
            if (e instanceof Map.Line)
                _map.flipLine((Map.Line)e);
            else
            if (e instanceof Map.Sector)
                _map.flipSectorLines((Map.Sector)e);
            else
            if (e instanceof Map.Vertex)
                _map.flipVertexLines((Map.Vertex)e);
        }
    };
    
    private Map.ElementAction _splitLinesAction = new Map.ElementAction() {
        public void doAction(Map.Element e) {
            // Only lines are split; other selected elements are skipped, so a mixed selection
            // still works.
            if (e instanceof Map.Line)
                _map.splitLine((Map.Line)e);
        }
    };
    
    /**
     * Recomputes which edit items are usable from the current selection each time the map reports
     * a change.
     */
    public void mapChanged(Rectangle bounds) {
        // Any selection enables copy and cut even though they act on the last selection only.
        // Paste is left alone here; the clipboard listener owns its state.
        _copy.setEnabled(_map.hasSelections());
        _cut.setEnabled(_map.hasSelections());
        _mergeVertsItem.setEnabled(_map.hasTypeSelected(Map.Vertex.class));
        _flipLineItem.setEnabled(_map.hasSelections());
        _splitLineItem.setEnabled(_map.hasTypeSelected(Map.Line.class));
        // Stairs need more than one selection with at least one sector among them, such as two
        // sectors or a sector and a line.
        _stairsItem.setEnabled(_map.getNumSelections() > 1 && _map.hasTypeSelected(Map.Sector.class));
        _unselectItem.setEnabled(_map.hasSelections());
    }
    /**
     * Transient and size changes have no effect on which items are enabled.
     */
    public void mapTransientChanged() { }
    public void mapSizeChanged() { }
    
    // this is the action handler for the menu commands;
    // it includes actions for all key accelerators of the menu items
    protected class MenuListener
        implements ActionListener
    {
        /**
         * Matches menu clicks by source and key bindings by command; the first match wins. Grid
         * smaller and larger halve or double through setGridSize, which keeps the old size when
         * the result leaves its range, so 16 halved to 8 stays 16.
         */
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            String cmd = e.getActionCommand();
            // Matched by source only: Ctrl+G reaches here through _snapItem.doClick at the end of
            // this chain, after the item has already toggled.
            if (src == _snapItem) {
                _infoBar._snappedField.setEnabled(_snapItem.isSelected());
                _infoBar._gridSizeField.setText("" + _gridSize +
                        (_snapItem.isSelected() ? " (S)" : ""));
            } else
            if (src == _clearItem || cmd.equals(CLEAR_CMD)) {
                // Dropped before the clear so in-progress points do not outlive the cleared map.
                cancelNewSector();
                _map.clear();
            } else
            if (src == _gridSmallerItem || cmd.equals(GRID_SMALLER_CMD))
                setGridSize(_gridSize/2);
            else
            if (src == _gridLargerItem || cmd.equals(GRID_LARGER_CMD))
                setGridSize(_gridSize*2);
            else {
                // Mode items arrive here both from clicks and from the key commands at the end of
                // this chain, which call doClick so the item becomes the source and the button
                // group updates.
                if (src == _selectItem) {
                    cancelNewSector();
                    // A null cursor lets each view show its parent's cursor.
                    setViewCursors(null);
                    _infoBar._modeField.setText("Select");
                } else
                if (src == _clipItem) {
                    setViewCursors(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    _infoBar._modeField.setText("Set Clip");
                } else
                if (src == _newSectorItem) {
                    setViewCursors(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                    _infoBar._modeField.setText("New Sect");
                } else
                if (src == _newLightItem) {
                    setViewCursors(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                    _infoBar._modeField.setText("New Light");
                } else
                if (src == _mergeVertsItem || cmd.equals(MERGEVERTS_CMD)) {
                    // The last selected vertex is the merge target; with none, the command does
                    // nothing.
                    Map.Vertex v =
                            _map.getLastSelectedVertex();
                    if (v != null)
                        _map.mergeVertexes(v);
                } else
                if (src == _flipLineItem || cmd.equals(FLIPLINE_CMD)) {
                    // flip the selected lines
                    _map.doSelectionActions(_flipAction);
                } else
                if (src == _splitLineItem || cmd.equals(SPLITLINE_CMD)) {
                    // split the selected lines
                    _map.doSelectionActions(_splitLinesAction);
                } else
                if (src == _stairsItem || cmd.equals(STAIRS_CMD)) {
                    // Key bindings bypass the disabled menu item, so the rule set by mapChanged is
                    // checked again here and a beep replaces the dialog.
                    if (!_stairsItem.isEnabled()) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    // Climbs from the menu's parent until a Frame is found to own the dialog; if
                    // the top of the chain is not a Frame, null is passed as owner.
                    Component frame = _menu.getComponent().getParent();
                    while (frame.getParent() != null) {
                        frame = frame.getParent();
                        if (frame instanceof Frame)
                            break;
                    }
                    if (!(frame instanceof Frame))
                        frame = null;
                    MapUtil.showStairsDialog((Frame)frame, _map);
                } else
                if (src == _shrinkClipItem || cmd.equals(SHRINK_CLIP_CMD)) {
                    // A null bounds beeps. Otherwise the clip becomes the bounds grown by 16 on
                    // every side: 100,100 sized 50 by 40 becomes 84,84 sized 82 by 72.
                    Rectangle r = _map.findSelectionsBounding();
                    if (r == null)
                        Toolkit.getDefaultToolkit().beep();
                    else {
                        r.grow(16, 16);
                        _map.setUserClip(r);
                    }
                } else
                if (src == _expandClipItem || cmd.equals(EXPAND_CLIP_CMD))
                    _map.setUserClip(_map._mapRect);
                else
                if (src == _selectAllItem || src == _invertSelectionItem) {
                    // As the rubber band does: Select All takes the autoselect kind and replaces
                    // the selection; Invert toggles the kind of the current selection, if any.
                    // Only elements in the clip count.
                    Map.Element last = _map.getLastSelection();
                    // Example: autoselect lines with a sector selected last; Select All picks
                    // lines while Invert picks sectors. Any last element that is not a sector,
                    // line or vertex counts as a light.
                    int kind = getAutoSelectMode();
                    if (src == _invertSelectionItem && last != null)
                        kind = last instanceof Map.Sector ? AUTO_SECTORS :
                            last instanceof Map.Line ? AUTO_LINES :
                                last instanceof Map.Vertex ? AUTO_VERTS : AUTO_LIGHTS;
                    // Entities and AUTO_NONE map to an empty list, so Select All then only clears
                    // the selection.
                    Vector elems = kind == AUTO_SECTORS ? _map.sectors :
                        kind == AUTO_LINES ? _map.lines :
                            kind == AUTO_VERTS ? _map.vertexes :
                                kind == AUTO_LIGHTS ? _map.lights : new Vector();
                    // Only Select All clears first; Invert keeps the rest of the selection and
                    // toggles elements of the one chosen kind.
                    if (src == _selectAllItem)
                        _map.clearSelections(true);
                    for (Iterator i = elems.iterator(); i.hasNext(); ) {
                        Map.Element el = (Map.Element) i.next();
                        // Elements whose bounds miss the clip are neither added nor toggled.
                        if (!_map._clip.intersects(el.getSubclassBounds()))
                            continue;
                        if (src == _selectAllItem)
                            _map.addSelection(el, true);
                        else
                            _map.toggleSelection(el, true);
                    }
                    // One notification after the loop covers every change the loop made.
                    _map.notifyListenersFromCachedClip();
                } else
                if (src == _unselectItem || cmd.equals(UNSELECT_CMD)){
                    // Clears the whole selection; an unfinished sector is dropped only in new
                    // sector mode.
                    _map.clearSelections(false);
                    if (_newSectorItem.isSelected())
                        cancelNewSector();
                } else
                if (cmd.equals(SELECT_CMD))
                    _selectItem.doClick();
                else
                if (cmd.equals(NEW_LIGHT_CMD))
                    _newLightItem.doClick();
                else
                if (cmd.equals(NEW_SECTOR_CMD))
                    _newSectorItem.doClick();
                else
                if (cmd.equals(SET_CLIP_CMD))
                    _clipItem.doClick();
                else
                if (cmd.equals(SNAP_CMD))
                    _snapItem.doClick();
            }
        }
    }
    
    /**
     * One instance serves the menu items and every view's key bindings.
     */
    ActionListener menuListener = new MenuListener();
    
    // the element saved by the clipboard actions
    private Map.Element clipboardElement = null;
    
    protected class ClipboardListener
        implements ActionListener
    {
        /**
         * Copy, cut and paste are separate ifs rather than an else chain, but each test checks its
         * own item or command, so one event runs one branch.
         */
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            String cmd = e.getActionCommand();
            // Stores a reference to the last selected element, not a duplicate; paste later builds
            // a new element from it.
            if (src == _copy || cmd.equals(COPY_CMD)) {
                if (_map.hasSelections()) {
                    // copy the most recent selection
                    clipboardElement = _map.getLastSelection();
                    _paste.setEnabled(true);
                }
            }
            // The element leaves the map but the reference stays, so paste can rebuild it.
            if (src == _cut || cmd.equals(CUT_CMD)) {
                if (_map.hasSelections()) {
                    clipboardElement = _map.getLastSelection();
                    _map.removeElement(clipboardElement);
                    _paste.setEnabled(true);
                }
            }
            // After a successful paste, only a new copy or cut enables the item again; a refused
            // line or vertex returns before that and leaves it enabled.
            if (src == _paste || cmd.equals(PASTE_CMD)) {
                // One-shot: the Ctrl+V binding bypasses the disabled item, so it is checked here.
                if (clipboardElement != null && _paste.isEnabled()) {
                    // The copy lands one grid step right and up from the original.
                    int d = getGridSize();
                    Map.Element pasted;
                    // Example with grid 64: a sector with corners 0,0 and 128,0 and 128,128 is
                    // rebuilt with corners 64,64 and 192,64 and 192,192.
                    if (clipboardElement instanceof Map.Sector) {
                        Map.Sector s = (Map.Sector) clipboardElement;
                        int[][] pts = new int[2][s.s_vertexes.length];
                        for (int i = 0; i < s.s_vertexes.length; i++) {
                            pts[0][i] = s.s_vertexes[i].x + d;
                            pts[1][i] = s.s_vertexes[i].y + d;
                        }
                        Map.Sector ns = new Map.Sector(pts, s.s_vertexes.length);
                        _map.addSector(ns);
                        // Heights and floor and ceiling textures are set on the new sector after
                        // addSector; only these fields carry over from the original.
                        ns.floorHeight = s.floorHeight;
                        ns.ceilingHeight = s.ceilingHeight;
                        ns.setTex(Map.Sector.FLOOR_TEX, s.getTexIndex(Map.Sector.FLOOR_TEX));
                        ns.setTex(Map.Sector.CEILING_TEX, s.getTexIndex(Map.Sector.CEILING_TEX));
                        pasted = ns;
                    } else if (clipboardElement instanceof Map.LightSource) {
                        Map.LightSource l = (Map.LightSource) clipboardElement;
                        Map.LightSource nl = new Map.LightSource();
                        // Only x and y move by the grid step; z is kept, and color and intensity
                        // are copied below.
                        nl.pos.setLocation(l.pos.x + d, l.pos.y + d, l.pos.z);
                        nl.setColor(l.r, l.g, l.b);
                        nl.setIntensity(l.intensity);
                        _map.addLight(nl);
                        pasted = nl;
                    } else {
                        // a line or a vertex cannot stand alone
                        Toolkit.getDefaultToolkit().beep();
                        // Returns before the item is disabled, so paste stays available for this
                        // clipboard element.
                        return;
                    }
                    _paste.setEnabled(false);
                    _map.setSelection(pasted, false);
                }
            }
        }
    }
    
    /**
     * Separate listener for the copy, cut and paste items and the Ctrl+C, Ctrl+X and Ctrl+V
     * bindings.
     */
    private ActionListener clipboardListener = new ClipboardListener();
    
    /**
     * Builds the info bar, attaches the listeners and fills both menus; setMap must follow before
     * any grid or pointer update, because those read the map.
     */
    public ViewControl(JMenu menu, JMenu selectMenu) {
        // Created first, since the text calls below write into its fields.
        _infoBar = new InfoBar();
        
        _menu = menu;
        _selectMenu = selectMenu;
        // Derived from the initial radio states; with Select checked it shows "Select".
        String s = _selectItem.isSelected() ? "Select" :
            _newLightItem.isSelected() ? "New Light" :
                _clipItem.isSelected() ? "Set Clip" :
                    "New Sector";
        _infoBar._modeField.setText(s);
        _infoBar._gridSizeField.setText("" + _gridSize + (_snapItem.isSelected() ? " (S)" : ""));
        
        // Autoselect items get no listener; getAutoSelectMode reads them on demand.
        _selectItem.addActionListener(menuListener);
        _newSectorItem.addActionListener(menuListener);
        _newLightItem.addActionListener(menuListener);
        _clipItem.addActionListener(menuListener);
        _clearItem.addActionListener(menuListener);
        _gridSmallerItem.addActionListener(menuListener);
        _gridLargerItem.addActionListener(menuListener);
        _mergeVertsItem.addActionListener(menuListener);
        _flipLineItem.addActionListener(menuListener);
        _splitLineItem.addActionListener(menuListener);
        _stairsItem.addActionListener(menuListener);
        _shrinkClipItem.addActionListener(menuListener);
        _expandClipItem.addActionListener(menuListener);
        _snapItem.addActionListener(menuListener);
        
        _selectAllItem.addActionListener(menuListener);
        _unselectItem.addActionListener(menuListener);
        _invertSelectionItem.addActionListener(menuListener);
        
        _copy.addActionListener(clipboardListener);
        _cut.addActionListener(clipboardListener);
        _paste.addActionListener(clipboardListener);
        // Edit items start disabled until mapChanged enables them from a selection; paste waits
        // for a copy or cut.
        _copy.setEnabled(false);
        _cut.setEnabled(false);
        _paste.setEnabled(false);
        _mergeVertsItem.setEnabled(false);
        _flipLineItem.setEnabled(false);
        _splitLineItem.setEnabled(false);
        _stairsItem.setEnabled(false);
        
        // The group makes the four modes mutually exclusive, and clicking the selected one keeps
        // it selected.
        ButtonGroup g = new ButtonGroup();
        g.add(_selectItem);
        g.add(_newSectorItem);
        g.add(_newLightItem);
        g.add(_clipItem);
        
        _menu.add(_selectItem);
        _menu.add(_newSectorItem);
        _menu.add(_newLightItem);
        _menu.add(_clipItem);
        _menu.addSeparator();
        _menu.add(_snapItem);
        _menu.add(_gridLargerItem);
        _menu.add(_gridSmallerItem);
        _menu.addSeparator();
        _menu.add(_copy);
        _menu.add(_cut);
        _menu.add(_paste);
        _menu.add(_clearItem);
        _menu.addSeparator();
        _menu.add(_mergeVertsItem);
        _menu.add(_flipLineItem);
        _menu.add(_splitLineItem);
        _menu.add(_stairsItem);
        _menu.addSeparator();
        _menu.add(_shrinkClipItem);
        _menu.add(_expandClipItem);
        
        _selectMenu.add(_selectAllItem);
        _selectMenu.add(_unselectItem);
        _selectMenu.add(_invertSelectionItem);
        _selectMenu.addSeparator();
        // A second group keeps the autoselect kinds exclusive among themselves, independent of the
        // mode choice.
        g = new ButtonGroup();
        g.add(_autoSelectSectsItem);
        g.add(_autoSelectLinesItem);
        g.add(_autoSelectVertsItem);
        g.add(_autoSelectLightsItem);
        g.add(_autoSelectEntitiesItem);
        _selectMenu.add(_autoSelectSectsItem);
        _selectMenu.add(_autoSelectLinesItem);
        _selectMenu.add(_autoSelectVertsItem);
        _selectMenu.add(_autoSelectLightsItem);
        _selectMenu.add(_autoSelectEntitiesItem);
    }
}
