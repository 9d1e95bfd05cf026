/*
 * Table of the current script's message strings whose Add and Remove actions edit the script's
 * msgs vector directly and then refresh the model; both actions beep instead when no script is
 * loaded.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MessageTable extends DeluxeTable {
    AbstractAction		addAction, remAction;
    MessageTableModel	_model;

    public MessageTable( MessageTableModel model ) {
    	super( model );
	this.addAction = new AbstractAction( "Add" ) {
	    public void actionPerformed( ActionEvent e ) {
		if ( _model._script==null ) {
		    getToolkit().beep();
		} else {
		    _model._script.msgs.addElement( "Default" );
		    _model.fireTableDataChanged();
		}
	    }
	};
	this.remAction = new AbstractAction( "Remove" ) {
	    public void actionPerformed( ActionEvent e ) {
		if ( _model._script==null || _model._script.msgs.size()==0 )
		    getToolkit().beep();
		else {
		    int r = getSelectedRow();
		    if ( r<0 || _model._script.msgs.size()<=r )
			;
		    else {
			_model._script.msgs.remove( r );
			// The previous row is reselected after the data-changed event clears the selection;
			// removing row 0 leaves r at -1, so nothing is selected.
			r--;
			_model.fireTableDataChanged();
			if ( r>=0 ) MessageTable.this.setRowSelectionInterval( r, r );
		    }
		}
	    }
	};
	this._model = model;
	autoSizeColumns();
    }
}
