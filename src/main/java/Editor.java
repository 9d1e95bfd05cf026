/*
 * Builds and runs the main window of a map editor, and keeps per-user preferences in a static
 * properties table that is shared by the whole program. A static initializer loads that table from
 * a file in the user's home directory, or offers to create the file. The constructor makes a
 * starting map, one top view and two side views, and registers each view with its controller in a
 * ViewControl. It then lays the views out in split panes beside an edit panel. Every later map
 * change goes through setMap, which passes the new map to the edit panel and to the view control.
 * The File menu actions call Map's load, import, save and export methods through file choosers.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class Editor extends JFrame 
{

  /**
   * Shown in the About dialog's text.
   */
  static public String VERSION = "0.19";

  /**
   * Keys for default values in the preferences table; the three texture keys supply the textures
   * of each new map.
   */
  static public String DEFAULT_FLOOR_TEX = "FlrTexDef";
  static public String DEFAULT_CEILING_TEX = "CeilTexDef";
  static public String DEFAULT_WALL_TEX = "WallTexDef";
  static public String DEFAULT_FLOOR_HEIGHT = "FlrHgtDef";
  static public String DEFAULT_CEILING_HEIGHT = "CeilHgtDef";
  static public String DEFAULT_LIGHT_HEIGHT = "LgtHgtDef";

  /**
   * Holds the preferences for the whole program and is filled once by the static initializer; it
   * stays empty when the file did not exist at startup.
   */
  static private Properties _props;
  /**
   * Always set by the initializer, even when no file exists, so saveProperties can test whether
   * the file exists before it writes.
   */
  static private File _propsFile = null;
  static {
    _props = new Properties();
    // The directory is a hidden folder under user.home, and the file sits directly inside it.
    String path = System.getProperty("user.home") + File.separator +
                  ".sdl_dg_editor";
    String propsPath = path + File.separator + "config.props";
    _propsFile = new File(propsPath);
    // On first run the table stays empty for this session whatever the user answers, so
    // getProperty returns null for every default key until values are set.
    if (!_propsFile.exists()) {
      int rc = JOptionPane.showConfirmDialog(null,
              "I want to create a preferences file called config.props\n"+
              "in the directory: " + path + ".\n" +
              "Answering no will prevent your settings from saving\n"+
              "between sessions.");
      if (rc == JOptionPane.YES_OPTION) {
        File dir = new File(path);
        // isDirectory short-circuits, so mkdirs runs only when the folder is missing; mkdirs also
        // creates any missing parent folders.
        if (dir.isDirectory() || dir.mkdirs()) {
          try {
            // Creates an empty file; that file's existence is what later lets saveProperties
            // write.
            _propsFile.createNewFile();
          } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                                          "An error occured while creating file: "+
                                          propsPath + "\n" +
                                          e.getMessage());
          }
        } else {
          JOptionPane.showMessageDialog(null,
                                        "Unable to create directory: "+ path);
        }
      } else {
        JOptionPane.showMessageDialog(null,
                                      "Your settings will not be saved.");
      }
    } else {
      // Try-with-resources closes the stream on both paths; a read error is shown in a dialog and
      // startup continues.
      try (FileInputStream istr = new FileInputStream(_propsFile)) {
        _props.load(istr);
      } catch (IOException e) {
        JOptionPane.showMessageDialog(null,
                                      "An error occured while loading file: "+
                                      _propsFile +"\n"+ e.getMessage());
      }      
    }
  }

  /**
   * Returns null for a key that was never set; the new-map code passes such values straight to
   * Map.
   */
  static public String getProperty(String key) {
    return _props.getProperty(key);
  }
  /**
   * Changes only the in-memory table; nothing reaches disk until saveProperties runs.
   */
  static public void  setProperty(String key, String value) {
    _props.setProperty(key, value);
  }
  /**
   * Returns false without writing when the file is absent, which covers a declined prompt or a
   * failed creation; otherwise the whole table replaces the file's contents.
   */
  static public boolean saveProperties() {
    if (!_propsFile.exists()) return false;
    try (FileOutputStream ostr = new FileOutputStream(_propsFile)) {
      _props.store(ostr, "SDL-DG Editor preferences file");
      return true;
    } catch (IOException e) {
      JOptionPane.showMessageDialog(null,
            "An error occured while saving file: "+
            _propsFile +"\n"+ e.getMessage());
      return false;
    }
  }

  private JMenuBar _bar = new JMenuBar();
  private JMenu _viewMenu = new JMenu("View");
  private JMenu _viewMenu_XY = new JMenu("X-Y");
  private JMenu _viewMenu_XZ = new JMenu("X-Z");
  private JMenu _viewMenu_YZ = new JMenu("Y-Z");
  private JMenu _editMenu = new JMenu("Edit");
  private JMenu _selectMenu = new JMenu("Select");
  /**
   * Field initializers run before the constructor body, so the tools menu receives an editor whose
   * map, views and panels are not assigned yet.
   */
  private JMenu _toolsMenu = new ToolsMenu(this);
  private JMenu _helpMenu = new JMenu("Help");

  private Map _map;
  private JScrollPane _scroll;  //scrollpane of the X-Y view
  private Toolbox _toolbox;
  private View2dTop _view;
  private Controller2dTop _controller;
  private ViewControl _vc;
  /**
   * Index 0 holds the X-Z view and index 1 the Y-Z view; each controller pairs with the view at
   * the same index.
   */
  private View2dSide[] _side_views = new View2dSide[2];
  private Controller2dSide[] _side_controllers = new Controller2dSide[2];
  private EditPanel _editPanel;

  private JSplitPane _split;  
  /**
   * Passes both zoom flags unchanged to all three views.
   */
  void centerViews(boolean incZoom, boolean decZoom) {
    _view.centerView(incZoom, decZoom);
    _side_views[0].centerView(incZoom, decZoom);
    _side_views[1].centerView(incZoom, decZoom);
  }

  /**
   * When the load returns null, the current map stays in place.
   */
  void loadMap(String filename) {
    Map m = Map.loadMap(filename);
    if (m != null) setMap(m);
  }
  /**
   * Views do not receive the map directly; they get it through the view-controller pairs
   * registered with _vc.
   */
  void setMap(Map map) {
    _map = map;
    _editPanel.setMap(_map);
    _vc.setMap(map);
  }
  Map getMap() { return _map; }

  /**
   * The main control point of the editor.
   */
  static public void main(String[] args) 
  {
    // The first command-line argument, if any, is loaded as a map before the window is shown.
    Editor e = new Editor();
    if (args.length > 0) e.loadMap(args[0]);
    centerFrame(e);
    e.show();
    // The views are centered last, after the frame is shown, with no zoom change.
    e.centerViews(false, false);
  }

  public static void centerFrame(JFrame frame)
  {
    // Uses the frame's current size, for example a 1920x1080 screen and a 1024x768 frame give
    // location (448, 156); a frame larger than the screen gets negative coordinates.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize =  frame.getSize();
    frame.setLocation((screenSize.width-frameSize.width)/2, 
                      (screenSize.height-frameSize.height)/2);
  }

  /**
   * Closing the window ends the process with status 1, while the Exit menu item uses status 0.
   */
  private WindowListener _windowListener = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          System.out.println(" :: Terminated.");
          System.exit(1);
        }
      };
  
  /**
   * Caches one About dialog, which showAbout reuses until the dialog's Ok button clears it.
   */
  AboutScreen _aboutScreen = null;
  /**
   * Shares the editor's lock with showAbout, so clearing and creating the dialog cannot
   * interleave.
   */
  final synchronized void setAboutNull() { _aboutScreen = null; }
  public synchronized void showAbout()
  {
    if (_aboutScreen == null) {
      _aboutScreen = new AboutScreen(this, this);
    }
    _aboutScreen.pack();
    _aboutScreen.show();   
  }

  public Editor()
  {
    super("SDL-DG map editor");

    JMenu menuFile = new JMenu("File");

    // The second argument is the mnemonic key shown underlined in the menu.
    JMenuItem menuNew = new JMenuItem("New", 'N');
    JMenuItem menuLoad = new JMenuItem("Load", 'L');
    JMenuItem menuSave = new JMenuItem("Save", 'S');
    JMenuItem menuExport = new JMenuItem("Export", 'E');
    JMenuItem menuImport = new JMenuItem("Import", 'I');
    JMenuItem menuExit = new JMenuItem("Exit", 'X');

    // Shortcuts are Ctrl+L, Ctrl+S, Alt+E and Ctrl+Q; New and Import have none.
    menuLoad.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Event.CTRL_MASK));
    menuSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
    menuExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Event.ALT_MASK));
    menuExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK));
    menuNew.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // An 8192 by 8192 map that takes its textures from the preferences, which are null when
        // never set.
        Map m =
            new Map("Untitled", 8192, 8192,
            getProperty(Editor.DEFAULT_FLOOR_TEX),
            getProperty(Editor.DEFAULT_CEILING_TEX),
            getProperty(Editor.DEFAULT_WALL_TEX));
        setMap(m);
      }
    });
    menuLoad.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Opens in the working directory with the current map's name and native extension
        // preselected.
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        chooser.setSelectedFile(new File(_map.name + "." + Map.JSFMAP_EXT));
        int returnVal = chooser.showOpenDialog(Editor.this);
        // Only Cancel returns early; any other result reaches getSelectedFile, whose null result
        // is checked next.
        if (returnVal == JFileChooser.CANCEL_OPTION) return;
        File file = chooser.getSelectedFile();
        if (file != null) {
          Map m = Map.loadMap(file.getAbsolutePath());
          if (m != null) setMap(m);
        }
      }
    });
    menuSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        chooser.setSelectedFile(new File(_map.name + "." + Map.JSFMAP_EXT));
        int returnVal = chooser.showSaveDialog(Editor.this);
        if (returnVal == JFileChooser.CANCEL_OPTION) return;
        File file = chooser.getSelectedFile();
        if (file != null) _map.saveAs(file.getAbsolutePath());
      }
    });
    menuExport.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        // Export preselects the other map format's extension and writes through exportMap, leaving
        // the current map unchanged.
        chooser.setSelectedFile(new File(_map.name + "." + Map.DGMAP_EXT));
        int returnVal = chooser.showSaveDialog(Editor.this);
        if (returnVal == JFileChooser.CANCEL_OPTION) return;
        File file = chooser.getSelectedFile();
        if (file != null) _map.exportMap(file.getAbsolutePath());
      }
    });
    menuImport.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        // Import uses a save-style dialog with a fixed default file name; a null import result
        // leaves the current map in place.
        chooser.setSelectedFile(new File("Unknown.zon"));
        int returnVal = chooser.showSaveDialog(Editor.this);
        if (returnVal == JFileChooser.CANCEL_OPTION) return;
        File file = chooser.getSelectedFile();
        if (file != null) {
          Map m = Map.importMap(file.getAbsolutePath());
          if (m != null) setMap(m);
        }
      }
    });
    menuExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        System.out.println(" :: Bye");
        System.exit(0);
      }
    });      

    JMenuItem menuAbout = new JMenuItem("About");

    menuAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        showAbout();
      }
    });

    // The menu bar reads File, Select, Edit, View, Tools, Help, and View holds one submenu per
    // view.
    _bar.add(menuFile);
    _bar.add(_selectMenu);
    _bar.add(_editMenu);
    _viewMenu.add(_viewMenu_XY);
    _viewMenu.add(_viewMenu_XZ);
    _viewMenu.add(_viewMenu_YZ);
    _bar.add(_viewMenu);
    _bar.add(_toolsMenu);
    _bar.add(_helpMenu);

    menuFile.add(menuNew);
    menuFile.add(menuLoad);
    menuFile.add(menuSave);
    menuFile.add(menuExport);
    menuFile.add(menuImport);
    menuFile.addSeparator();
    menuFile.add(menuExit);

    _helpMenu.add(menuAbout);

    this.setJMenuBar(_bar);

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    // The map is created before the views and the edit panel because both _vc.setMap and the
    // EditPanel constructor need it.
    _map = new Map("Untitled",
                   8192, 8192,
                   getProperty(DEFAULT_FLOOR_TEX),
                   getProperty(DEFAULT_CEILING_TEX),
                   getProperty(DEFAULT_WALL_TEX));

    // The view control fills the Edit and Select menus, and each view gets its own submenu under
    // View.
    _vc = new ViewControl(_editMenu, _selectMenu);
    _view = new View2dTop(_viewMenu_XY);
    _side_views[0] = new View2dSide(_viewMenu_XZ);
    _side_views[1] = new View2dSide(_viewMenu_YZ);
    // Only the second side view changes type; the first keeps View2dSide's default.
    _side_views[1].setType(View2dSide.HZ_Y);
    _controller = new Controller2dTop();
    _side_controllers[0] = new Controller2dSide();
    _side_controllers[1] = new Controller2dSide();
    // Registration gives each view its controller and lets setMap reach all three pairs.
    _vc.registerViewController(_view, _controller);
    _vc.registerViewController(_side_views[0], 
                               _side_controllers[0]); 
    _vc.registerViewController(_side_views[1], 
                               _side_controllers[1]); 

    _vc.setMap(_map);

    // Only the side views are zoomed out; the top view keeps its default zoom.
    _side_views[0].setZoom(0.3f);
    _side_views[1].setZoom(0.3f);

    _scroll = _view.getScrolledView();
    JScrollPane[] side_scrolls = {
      _side_views[0].getScrolledView(),
      _side_views[1].getScrolledView()
    };

    _editPanel = new EditPanel(_map);

    // The same 200x100 size is used as minimum, current and preferred size, so the panel keeps a
    // narrow column on the east side.
    Dimension d = new Dimension(200, 100);
    _editPanel.setMinimumSize(d);
    _editPanel.setSize(d);
    _editPanel.setPreferredSize(d);

    JPanel viewPanel = new JPanel(new BorderLayout());

    // The top view sits above; the two side views share the lower half side by side.
    JSplitPane side_split = 
      new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                     side_scrolls[0],
                     side_scrolls[1]);

    JSplitPane view_split =
      new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                     _scroll,
                     side_split);

    viewPanel.add(view_split, BorderLayout.CENTER);
    viewPanel.add(_vc.getInfoBar(), BorderLayout.SOUTH);

    contentPane.add(viewPanel, BorderLayout.CENTER);
    contentPane.add(_editPanel, BorderLayout.EAST);
    // pack computes preferred sizes, then setSize replaces the packed size with 1024x768.
    this.pack();
    this.setSize(1024, 768);
    // lay out at the final size first: the proportional locations below are taken from it
    this.validate();
    // Proportions: the side views split their pane in half, and the top view gets 60 percent of
    // the height, for example about 360 of 600 pixels.
    side_split.setDividerLocation(0.5);
    view_split.setDividerLocation(0.6);
    // Marks the split as needing layout again so the new divider positions take effect.
    view_split.invalidate();
    view_split.revalidate();
    this.addWindowListener(_windowListener);
  }
  
  /**
   * A modeless dialog that keeps its editor so it can clear the editor's cached reference.
   */
  static class AboutScreen extends JDialog
  {
    final Editor editor;
    
    public AboutScreen(Editor editor, Frame frame)
    { 
      super(frame);
      this.editor = editor;
      
      setTitle("About DG Editor");
        
      JTextArea ta = new JTextArea();
      ta.setText(
        "DG Editor\n" +
        "Version: " + VERSION + "\n" +
        "...Is a Java-based map editor for the Dungeon-Game.\n" +
        "It's basically a DOOM map editor... :)\n" +
        "\n" +
        "Copyright 2000, Alex Sample, alex@dgeditor.example\n" +
        "\n" +
        "See http://dgeditor.example/sdl-dg/editor/\n" +
        "for more information.");
      // Read-only, so the text can be selected but not changed.
      ta.setEditable(false);

      Font newFont = new Font("SansSerif", Font.PLAIN, 18);
      ta.setFont(newFont);
    
      JButton ok = new JButton("Ok");   
      ok.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          // Hides the dialog and drops the editor's cache, so the next showAbout builds a new
          // dialog; closing from the title bar only hides it, so showAbout reuses it.
          setVisible(false);
          editor.setAboutNull();
        }
      });
      Container contentPane = getContentPane();
      contentPane.setLayout(new GridBagLayout());
      
      // Row 0 holds the text area, which fills and takes all extra space; row 1 holds the Ok
      // button at its natural size, centered.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(8,8,8,8);
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weighty = 1d;
      gbc.weightx = 1d;
      contentPane.add(ta, gbc);
      gbc.gridy++;
      gbc.fill = GridBagConstraints.NONE;
      contentPane.add(ok, gbc);
      setLocationRelativeTo(frame);
    }
  }
}
