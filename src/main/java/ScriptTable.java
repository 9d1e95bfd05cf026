/*
 * Table of a map's scripts with actions that add a new script and remove the selected one; both
 * edit the map's scripts vector and then notify its script listeners.
 */
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

class ScriptTable extends DeluxeTable {
    AbstractAction addAction, remAction;
    ScriptTableModel	_model;
    public ScriptTable( ScriptTableModel model ) {
    	super( model );
    	this.addAction = new AbstractAction( "Add" ) {
    		public void actionPerformed( ActionEvent e ) {
    			int num = -1;
    			for ( Iterator i=_model._map.scripts.iterator(); i.hasNext(); ) 
    				num = Math.max( num, ((Script)i.next()).num );
    				// Runs after the loop: the new script gets one more than the highest num, so
    				// an empty list gives 0 and nums 0 and 3 give 4.
    				_model._map.scripts.addElement( new Script( num+1 ) );
    			_model._map.notifyScriptListeners();
    		}
    	};
    	this.remAction = new AbstractAction( "Remove" ) {
    		public void actionPerformed( ActionEvent e ) {
    			if ( _model._map.scripts.size()==0 ) {
    				getToolkit().beep();
    				return;
    			} else {
    				int r = getSelectedRow();
    				if ( r<0 || _model._map.scripts.size()<=r )
    					;
    				else {
    					Script deleted = (Script)_model._map.scripts.remove( r );
    					boolean changed = false;
    					// Lines that pointed at the removed script are unlinked and their bounds
    					// added to the cached clip, so one repaint notice covers all of them.
    					for ( Iterator i=_model._map.lines.iterator(); i.hasNext(); ) {
    						Map.Line n = (Map.Line)i.next();
    						if ( n._script==deleted ) {
    							n._script = null;
    							_model._map.addCacheClip( n.getBounds(0) );
    							changed = true;
    						}
    					}
    					if ( changed ) _model._map.notifyListenersFromCachedClip();
    					r--;
    					_model._map.notifyScriptListeners();
    					if ( r>=0 ) ScriptTable.this.setRowSelectionInterval( r, r );
    				}
    			}
    		}
    	};
    	this._model = model;
	}
}
