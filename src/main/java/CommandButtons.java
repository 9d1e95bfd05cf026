/*
 * Builds a fixed, non-floating toolbar whose buttons are the table's five row-editing actions, so
 * each button shares one action object with the table.
 */
import javax.swing.JToolBar;

//=========================================================================
class CommandButtons extends JToolBar{
    CommandTable _table;
    CommandTableModel _model;

    //---------------------------------------------------------------------
    CommandButtons(CommandTable table, CommandTableModel model){
        setFloatable(false);
        _table=table;
        _model=model;

        add(_table.insertAction);
        add(_table.appendAction);
        add(_table.remAction);
        add(_table.upAction);
        add(_table.downAction);
    }

}
