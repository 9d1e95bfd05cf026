/**
 *  This class is able to represent a group of map trigger messages.  The 
 *  columns display a group of Integers and Strings.
 */
class MessageTableModel extends DeluxeTableModel {
    /**
     * Column order here must match _classes and the cases in getValueAt.
     */
    private final static String[]	_colnames =
	{ 
	    "Num",
	    "Text"
	};

    /**
     *  These are used to match each column with classes gleaned from reflection.
     */
    private final static Class[]	_classes = { 
	Integer.class,
	String.class
    };

    /**
     *  Only one script is displayed at a time.
     */
    Script _script = null;
    public MessageTableModel() { super(); }
    /**
     *  Changes the group of Messages being managed and calls for a redraw.
     */
    void setScript( Script s ) { 
	_script=s; 
	fireTableDataChanged();
    }
    /**
     * c must be 0 or 1; anything else throws ArrayIndexOutOfBoundsException.
     */
    public Class getColumnClass( int c ) { return _classes[c]; }
    public int getRowCount() { 
	// With no script there are no rows, so getValueAt and setValueAt are only reached while a
	// script is set.
	return this._script==null ? 0 : this._script.msgs.size(); 
    }
    public int getColumnCount() { return _colnames.length; }
    public String getColumnName(int column) { return _colnames[column]; }
    public Object getValueAt(int row, int col) {
	Object returnValue;
	switch ( col ) {
	case 0:
	    // Num is the zero-based row position, not a stored value, so it renumbers after a removal.
	    returnValue = new Integer( row );
	    break;
	case 1:
	    returnValue = this._script.msgs.elementAt( row );
	    break;
	default:
	    returnValue = null;
	}
	return returnValue;
    }
    public boolean isColumnExpandable( int c ) { return c==1; }
    /**
     * Only Text is editable; Num is derived from the row.
     */
    public boolean isCellEditable(int row, int col) { return col==1; }
    public void setValueAt( Object value, int row, int col) {
	if ( this._script==null ) return;
	// The column is not checked because only column 1 is editable. The value is stored as its
	// text.
	this._script.msgs.set( row, value.toString() );
    }
}
