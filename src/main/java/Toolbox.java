/*
 * A vertical tool bar holding one action button labelled Select.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JToolBar;

public class Toolbox extends JToolBar {

  AbstractAction _selectAction;

  public Toolbox() {
    super(JToolBar.VERTICAL);

    _selectAction = new AbstractAction("Select") {
        public void actionPerformed(ActionEvent e) {

        }
      };
    add( _selectAction );

  }

}
