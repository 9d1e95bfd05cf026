/*
 * A Tools menu with two items, each opening a new window on the editor's current map: a texture
 * checker or a script editor. The map is fetched from the editor at click time, so each window
 * works on the map open at that moment. Every click makes a separate window, which is disposed
 * when closed.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ToolsMenu extends JMenu {

  private Editor _editor = null;

  private JMenuItem _texCheckItem = new JMenuItem( "Texture Check" );
  private JMenuItem _scriptItem = new JMenuItem( "Scripts" );

  public ToolsMenu(Editor editor) {
    super("Tools");

    _editor = editor;

    add( _texCheckItem );
    add( _scriptItem );

    _texCheckItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JFrame frame = new JFrame("Texture Checker - " + _editor.getMap().name);
          Container box = frame.getContentPane();
          box.setLayout( new BorderLayout() );
          box.add( new TextureChecker( _editor.getMap() ), "Center" );
          frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
          // Sizes the frame to its content before it is centred and shown.
          frame.pack();
          Editor.centerFrame( frame );
          frame.show();
        }
      });

    _scriptItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JFrame frame = new JFrame("Script Editor - " + _editor.getMap().name);
          Container box = frame.getContentPane();
          box.setLayout( new BorderLayout() );
          box.add( new ScriptEditor( _editor.getMap() ), "Center" );
          frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
          frame.pack();
          Editor.centerFrame( frame );
          frame.show();
        }
      });

  }

}
