/*
 * A table for editing the commands of a script held by a CommandTableModel. Five actions insert,
 * append, remove and move rows by changing the script's command vector directly. Each then fires a
 * full data-changed event, which clears the JTable selection, so the action reselects the affected
 * row. Each action beeps and does nothing when no script is loaded. The Type column gets a combo
 * box of command type names, and the model maps the chosen name back to a type number.
 */
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableColumn;

//==========================================================
class CommandTable extends DeluxeTable{

    AbstractAction insertAction
    ,appendAction
    ,remAction
    ,upAction
    ,downAction
    ;
    CommandTableModel _model;
    //---------------------------------------------------
    @Override
    public void doPopup(MouseEvent event, int row, int col ){
        System.out.println("popup at "+row+"/ "+col);
    }
    //---------------------------------------------------
    /**
     * <p>The constructor creates the row editing actions
     * and the editor for the command type column.
     */
    public CommandTable( final CommandTableModel model){
        super(model);
        _model = model;
        //Create the row editing actions.

        insertAction = new AbstractAction("Insert"){
            public void actionPerformed(ActionEvent e) {
                if(_model._script==null){
        			getToolkit().beep();
        			return;
        		}
                int row = getSelectedRow();
                // With no selection, or an empty list, the new command goes at the top; otherwise
                // it goes above the selected row.
                if( row<0 || _model._script.cmds.size()==0)row = 0;
                _model._script.cmds.add(row,new Script.Command());	
                // The insert pushes the selected command down one row, so the selection moves with
                // it; in a list that was empty there is none.
                row++;
                _model.fireTableDataChanged();
                if( row<getRowCount())CommandTable.this.setRowSelectionInterval(row, row);
            }
        };

        appendAction = new AbstractAction("Append"){
            public void actionPerformed(ActionEvent e) {
                if(_model._script==null){
        			getToolkit().beep();
        			return;
        		}
                int row = getSelectedRow();
                // With no selection the index becomes size-1, and the increment puts the command
                // at the end; on an empty list that is -1+1 = 0. With row 2 selected the command
                // lands at index 3.
                if( row<0 || _model._script.cmds.size()==0)row = _model._script.cmds.size()-1;
                row++;
                _model._script.cmds.add(row,new Script.Command());	
                _model.fireTableDataChanged();
            }
        };

        remAction = new AbstractAction("Remove"){
            public void actionPerformed(ActionEvent e) {
                if(_model._script==null||_model._script.cmds.size()==0){
        			getToolkit().beep();
        			return;
        		}
                int row = getSelectedRow();
                // Without a valid selection the action does nothing and, unlike the other cases,
                // does not beep.
                if( row<0 || _model._script.cmds.size()<=row){
                }else{
                    _model._script.cmds.removeElementAt(row);
                    // Selects the row above the removed one; removing row 0 leaves the table with
                    // no selection.
                    row--;
                    _model.fireTableDataChanged();
                    if( 0<=row)CommandTable.this.setRowSelectionInterval(row, row);
                }
            }
        };

        upAction = new AbstractAction("Up"){
            public void actionPerformed(ActionEvent e) {
                if(_model._script==null){
        			getToolkit().beep();
        			return;
        		}
                int idx = getSelectedRow();
                // Row 0 cannot move up, and a list of fewer than two commands has nothing to swap
                // with.
                if( idx<=0 || _model._script.cmds.size()<2){
        			getToolkit().beep();
                }else{
                    Script.Command tmp =
                        (Script.Command)_model._script.cmds.remove(idx);
                    idx--;
                    _model._script.cmds.add(idx, tmp);
                    _model.fireTableDataChanged();
                    CommandTable.this.setRowSelectionInterval(idx, idx);
                }
            }
        };

        downAction = new AbstractAction("Down"){
            public void actionPerformed(ActionEvent e) {
                if(_model._script==null){
        			getToolkit().beep();
        			return;
        		}
                int idx = getSelectedRow();
                // Neither a missing selection nor the last row can move down, which also covers an
                // empty list and a single command.
                if( idx<0 || idx == _model._script.cmds.size()-1){
        			getToolkit().beep();
                }else{
                    Script.Command tmp =
                        (Script.Command)_model._script.cmds.remove(idx);
                    idx++;
                    _model._script.cmds.add(idx, tmp);
                    _model.fireTableDataChanged();
                    CommandTable.this.setRowSelectionInterval(idx, idx);
                }
            }
        };

        // * Create cell editor for "Type" column, where you choose
        // a command type from a list.  For this column, the
        // default editor (a text field) would not be very good.

        // Set up editors.
        TableColumn col = getColumnModel().getColumn(1);
        // Column 1 edits through a combo box of the type names, so only listed names reach
        // setValueAt, which turns the name back into its index.
        JComboBox<String> cb = new JComboBox<>(Script.Command.typenames);
        col.setCellEditor(new DefaultCellEditor(cb));
        cb.setMaximumRowCount(15);
        autoSizeColumns();
    }
}
