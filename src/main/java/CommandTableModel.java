/*
 * Presents the commands of one Script as table rows: a read-only row number, the command type by
 * name and four numeric values. Reads and edits go straight to the script's command vector, so the
 * table changes the script in place. With no script set the table has no rows and reads return
 * null. Type names and per-type value tooltips come from the static tables of Script.Command,
 * indexed by the command's type byte.
 */
import java.awt.Toolkit;

//=========================================================================

/**
 * Table model for the commands of a script.
 */
//-----------------------------------------------------------------------------
@SuppressWarnings({ "rawtypes", "unchecked" })
class CommandTableModel extends DeluxeTableModel {
    // * Sample values giving the minimum column widths.
    private static final Object[] _minWidths = {
        "888"
        ,"XXXXXXXXXXXXXXX"
        ,null
        ,null
        ,null
        ,null
    };

    // Column classes, in the same order as _colnames.
    private static final Class[] _classes = {
        Integer.class
        ,String.class
        ,Integer.class
        ,Integer.class
        ,Integer.class
        ,Integer.class
    };

    private static final String _colnames[]={
         "Num"
        ,"Type"
        ,"Value 0"
        ,"Value 1"
        ,"Value 2"
        ,"Value 3"
    };

    Script _script=null;

    /** Sets the script shown in the table. */
    void setScript(Script s){
        _script=s;
        // Replacing the script changes the row count, so a full data-changed event is fired and
        // the table rereads everything.
        fireTableDataChanged();
    }
    // * "minimum width column value" routine, for auto size columns.
    public Object getMinimumWidthColumnValue(int col) {
        return _minWidths[col]; }

    // ***** TableModel methods *****

    /** Column class routine. */
    public Class getColumnClass(int col) { return _classes[col]; }

    /** Row count routine. */
    public int getRowCount() { return _script==null?0:_script.cmds.size(); }
    /** Column count routine. */
    public int getColumnCount() { return _colnames.length; }

    /** Column name routine. */
    public String getColumnName( int col) { return _colnames[col]; }

    /** Cell editability routine. */
    public boolean isCellEditable(int row, int col) {
        // Column 0 shows the row index, so it is read-only.
        if( col > 0)return true;
        else return false;
    }

    /** Row value routine. */
    public Object getValueAt(int row, int col){
        if(_script==null) return null;
        Script.Command cmd = (Script.Command)_script.cmds.elementAt(row);
        if(cmd==null)return null;
        switch( col ) {
        // The number is the 0-based position in the vector, so it renumbers itself after inserts
        // and moves.
        case 0: return new Integer(row);
        case 1: return Script.Command.typenames[cmd.type];
        case 2:
        case 3:
        case 4:
        // Columns 2 to 5 map to values[0] to values[3]; column 4, for example, reads values[2].
        case 5: return new Integer(cmd.values[col-2]);
        }
        return null;
    }

    public String getToolTipAt(int row, int col){
        if(_script==null) return null;
        Script.Command cmd=(Script.Command)_script.cmds.elementAt(row);
        if(cmd==null) return null;
        switch( col ) {
        case 2:
        case 3:
        case 4:
        // The tooltip gives the value's name for this command's type, so the same column can mean
        // something different on each row.
        case 5: return Script.Command.valuenames[cmd.type][col-2];
        }
        return null;
    }

    /** Set value routine. */
    public void setValueAt( Object obj, int row, int col){
        if(_script==null) return;
        Script.Command cmd = (Script.Command)_script.cmds.elementAt(row);
        if(cmd==null)return;
        switch( col ){
        case 1:
            for( int i=0; i<Script.Command.typenames.length; ++i){
                // A name not in the list leaves the type as it was.
                if( Script.Command.typenames[i].equals(obj)){
                    cmd.type = (byte)i;
                    break;
                }
            }
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            try{
                // Values are stored as shorts. Input outside -32768..32767, such as 40000, or text
                // that is not a number, throws here, beeps and keeps the old value.
                short sh=Short.parseShort(obj.toString());
                cmd.values[col-2] = sh;
            }catch(NumberFormatException err){
                Toolkit.getDefaultToolkit().beep();
                System.out.println(err);
            }
            break;
        }
    }

    public CommandTableModel() {}

}
