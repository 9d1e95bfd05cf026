/*
 * Non-floating toolbar showing a ScriptTable's Add and Remove actions as buttons that edit the
 * map's script list.
 */
import javax.swing.JToolBar;

class ScriptButtons extends JToolBar {
    ScriptTable	_table = null;
    ScriptTableModel	_model = null;

    ScriptButtons( ScriptTable table, ScriptTableModel model ) {
    	setFloatable( false );
	this._table = table;
	this._model = model;
	this.add( table.addAction );
	this.add( table.remAction );
    }
}
