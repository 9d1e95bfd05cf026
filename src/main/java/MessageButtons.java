/*
 * Non-floating toolbar showing a MessageTable's Add and Remove actions as buttons that edit the
 * selected script's messages.
 */
import javax.swing.JToolBar;

class MessageButtons extends JToolBar {
    MessageTable		_table = null;
    MessageTableModel	_model = null;

    MessageButtons( MessageTable table, MessageTableModel model ) {
    	setFloatable( false );
	this._table = table;
	this._model = model;
	this.add( table.addAction );
	this.add( table.remAction );
    }
}
