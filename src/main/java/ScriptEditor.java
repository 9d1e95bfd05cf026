/*
 * Panel that edits a map's scripts in three stacked tables: the script list, then the commands and
 * messages of the script selected in it. Selecting a row in the script table passes the matching
 * Script from the map's scripts vector to both the command and message models. The panel also
 * registers itself with the map, so scriptsChanged refreshes the script table when the list
 * changes. Each table sits under a label row that holds a toolbar of that table's Add and Remove
 * actions.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScriptEditor extends JPanel implements
	Map.ScriptListener {
    ScriptTable			_scriptTable;
    ScriptTableModel 	_scriptTableModel; 
    CommandTable		_cmdTable;
    CommandTableModel 	_cmdTableModel; 
    MessageTable 		_msgTable;
    MessageTableModel 	_msgTableModel; 
    Map 				_map;
    public void scriptsChanged() {
	this._scriptTableModel.fireTableDataChanged();
    }

    /**
     *  Initialize all of the data members and set the listener property on the
     *  script table selection model so that we can request a redraw when
     *  a new script is selected manually.
     */
    public ScriptEditor( Map map ) {
    	this._map = map;
    	this._scriptTableModel = new ScriptTableModel( this._map );
    	this._cmdTableModel = new CommandTableModel();
    	this._msgTableModel = new MessageTableModel();
    	// The models are built before their tables, and the tables before the selection listener
    	// and toolbars that use them.
    	this._cmdTable = new CommandTable( this._cmdTableModel ); 
    	this._scriptTable = new ScriptTable( this._scriptTableModel ); 
    	this._msgTable = new MessageTable( this._msgTableModel ); 
    	
        /** sync up messages/commands to the table selection
    	 */
    	ListSelectionModel lsm = this._scriptTable.getSelectionModel();
    	lsm.addListSelectionListener( new ListSelectionListener() {
    		public void valueChanged( ListSelectionEvent e ) {
    			// The row index is used directly as an index into _map.scripts; with no selection,
    			// -1 yields a null script, which the message model shows as zero rows.
    			int selRow = _scriptTable.getSelectedRow();
    			Script scr = 
    				(selRow==-1
    						?null
    						:(Script)_map.scripts.elementAt(selRow)
    				        );
    			
    			_cmdTableModel.setScript( scr );
    			_msgTableModel.setScript( scr );
    		}
    	});
    	
    	/**
    	 *  react to changes made to the Scripts
    	 */
    	this._map.scriptListeners.addElement( this );
    	
    	/**
    	 *  create a Scripts section, Commands section, Messages section
    	 *  with some scroll panes
    	 */
    	this.setLayout( new GridBagLayout() );
    	// Rows alternate between a label and toolbar pair with no vertical weight and a two-column
    	// scroll pane with weight 1, so extra height goes to the tables and not to the label rows.
    	GridBagConstraints gbc = new GridBagConstraints();
    	gbc.insets = new Insets( 2, 2, 2, 2 );
    	gbc.fill = GridBagConstraints.BOTH;
    	gbc.anchor = GridBagConstraints.NORTHWEST;
    	gbc.weighty = 1.0;
    	gbc.weightx = 1.0;
    	gbc.gridy=0; gbc.gridx=0;
    	gbc.gridwidth = 2;
    	gbc.weighty = 0.0;
    	gbc.gridwidth=1;
    	this.add( new JLabel( "Scripts" ), gbc );
    	ScriptButtons scb = new ScriptButtons( this._scriptTable, this._scriptTableModel );
    	gbc.gridx = 1;
    	this.add( scb, gbc );
    	gbc.gridx = 0;
    	gbc.gridwidth = 2;
    	gbc.weighty=1.0;
    	gbc.weighty=1.0;
    	// gridy advances before each pane so the table sits below its label row and spans both
    	// columns.
    	gbc.gridy++;
    	JScrollPane pane;
    	this._scriptTable.setVisibleRowCount( 4 );
    	pane = new JScrollPane( this._scriptTable );
    	this.add( pane, gbc );
    	gbc.gridy++;
    	gbc.weighty=0.0;
    	gbc.gridwidth = 1;
    	this.add( new JLabel( "Commands" ), gbc );
    	CommandButtons cmb = new CommandButtons( this._cmdTable, this._cmdTableModel );
    	gbc.gridx = 1;
    	this.add( cmb, gbc );
    	gbc.gridx = 0;
    	gbc.gridwidth = 2;
    	gbc.weighty=1.0;
    	gbc.gridy++;
    	this._cmdTable.setVisibleRowCount( 15 );
    	pane = new JScrollPane( this._cmdTable );
    	this.add( pane, gbc );
    	gbc.gridy++;
    	gbc.weighty=0.0;
    	gbc.gridwidth = 1;
    	this.add( new JLabel( "Messages" ), gbc );
    	MessageButtons mb = new MessageButtons( this._msgTable, this._msgTableModel );
    	gbc.gridx = 1;
    	this.add( mb, gbc );
    	gbc.gridx = 0;
    	gbc.gridwidth = 2;
    	gbc.weighty=1.0;
    	gbc.gridy++;
    	this._msgTable.setVisibleRowCount( 3 );
    	pane = new JScrollPane( this._msgTable );
    	this.add( pane, gbc );
	}
}
