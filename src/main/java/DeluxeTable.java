import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/*----------------------------------------------------------------*\

    class DeluxeTable

\*----------------------------------------------------------------*/
public class DeluxeTable extends JTable {
  //
  // The data model
  //
  final DeluxeTableModel _deluxeModel;
  
  //
  // Maximum column width
  //
  private int _maximumColumnWidth = 128;
  public void setMaximumColumnWidth(int maximumColumnWidth) {
    _maximumColumnWidth = maximumColumnWidth;
  }

  
  //----------------------------------------------------------------------------
  // Support for ToolTips
  //
  public final String getToolTipText(MouseEvent e) {
    // Get the item under the mouse
    int col = getColumnModel().getColumnIndexAtX(e.getX());
    col = convertColumnIndexToModel(col);
    // Call the model to fill in the blanks
    // Row is derived from a uniform row pitch, the row height that already holds the spacing,
    // e.g. height 16 puts y=40 in row 2.
    // Model column from the x position: -1 past the last column, and kept at -1 by the conversion.
    int row = e.getY()/getRowHeight();
    if (row >=0 && row < getRowCount()) {
      if (col >= 0) {
        return _deluxeModel.getToolTipAt(row, col);
      }
    }
    // Null means no tooltip is shown for this spot.
    return null;
  }

  
  //----------------------------------------------------------------------------
  // Support for Popups
  //
  protected void doPopup(MouseEvent e, int row, int col) { }
  
  protected void doDoubleClick(MouseEvent e, int row, int col) { }
  
  public final void handlePopupEvent(MouseEvent e) {
    // Get the item under the mouse
    int col = getColumnModel().getColumnIndexAtX(e.getX());
    col = convertColumnIndexToModel(col);
    int row = e.getY()/getRowHeight();
    if (row >=0 && row < getRowCount()) {
      if (col >= 0) {
        doPopup(e, row, col);
      }
    }
  }
  
  public final void handleDoubleClickEvent(MouseEvent e) {
    // Get the item under the mouse
    int col = getColumnModel().getColumnIndexAtX(e.getX());
    col = convertColumnIndexToModel(col);
    int row = e.getY()/getRowHeight();
    if (row >=0 && row < getRowCount()) {
      if (col >= 0) {
        doDoubleClick(e, row, col);
      }
    }
  }
  
  
  //----------------------------------------------------------------------------
  // Find and select a row based on the contents of a column
  //
  public final boolean setSelectedRow(Object o, int columnNumber) {
    ListSelectionModel model = getSelectionModel();
    // Brackets the change so selection listeners see a single final update.
    model.setValueIsAdjusting(true);
    if (o != null) {
      for (int i = 0; i < _deluxeModel.getRowCount(); i++) {
        // The column number indexes the model directly; the first matching row wins.
        if (_deluxeModel.getValueAt(i, columnNumber).equals(o)) {
          model.setSelectionInterval(i, i);
          model.setValueIsAdjusting(false);
          return true;
        }
      }
    }
    // No match, or a null value, clears the selection instead of leaving the old row selected.
    model.removeSelectionInterval(model.getMinSelectionIndex(),
                                  model.getMaxSelectionIndex());
    model.setValueIsAdjusting(false);
    return false;
  }
  
  
  //----------------------------------------------------------------------------
  // Set the desired number of visible rows
  //
  public final void setVisibleRowCount(int rows) {
    Dimension d = getPreferredScrollableViewportSize();
    d.height = rows*getRowHeight();
    setPreferredScrollableViewportSize(d);
  }  
  
  
  //----------------------------------------------------------------------------
  // Resize the columns to be wide enough to display their contents
  //
  public final void autoSizeColumns() {
    autoSizeColumns(true, true);
  }

  public final void autoSizeColumns(boolean expand, boolean stayInView) {
    Dimension d = getPreferredScrollableViewportSize();
    int width = 0;
    TableColumnModel columnModel = getColumnModel();
    for (int i = 0; i < getColumnCount(); i++) {
      TableColumn column = columnModel.getColumn(i);
      int columnNumber = column.getModelIndex();
      int col_width = 0;
      // Find column name (header)
      TableCellRenderer renderer = column.getHeaderRenderer();
      if (renderer == null) renderer = getTableHeader().getDefaultRenderer();
      if (renderer != null) {
        Component comp = renderer.getTableCellRendererComponent(
                                      this, column.getHeaderValue(),
                                      false, false,
                                      -1, 0);
        col_width = comp.getPreferredSize().width;
        // Four extra pixels so text is not flush against the cell edges.
        col_width += 4;
      }
      // Find width of the widest item of the column
      for (int j = 0; j < getRowCount(); j++) {
        renderer = getCellRenderer(j, i);
        Component comp = renderer.getTableCellRendererComponent(
                                      this, getValueAt(j, i),
                                      false, false,
                                      j, i);
        int this_width = comp.getPreferredSize().width;
        this_width += 4;
        col_width = Math.max(col_width, this_width);
      }
      col_width = Math.min(col_width, _maximumColumnWidth);
      // After the cell loop this holds the last row's cell renderer, or the header renderer when
      // there are no rows.
      if (renderer != null) {
        Object o = _deluxeModel.getMinimumWidthColumnValue(columnNumber);
        if (o != null) {
          Component comp =
            renderer.getTableCellRendererComponent(this, o, false, false, 0, i);
          // The model's sample value sets a floor that may exceed the maximum column width applied
          // above.
          col_width = Math.max(comp.getPreferredSize().width, col_width);
        }
      }
      column.setMinWidth(col_width);
      if (!_deluxeModel.isColumnExpandable(columnNumber)) {
        column.setMaxWidth(col_width);
      }
      column.setPreferredWidth(col_width);
      width += col_width;
    }
    
    // Room for internal cell margins, and a very simple
    // border around the table itself.
    int pad = columnModel.getColumnMargin() * (getColumnCount() + 1);
    width += pad;
    
    // Shrink columns?
    if (!stayInView && width > d.width) {
      int overshoot = width - d.width;
      // Shrinks from the rightmost column leftwards until the overshoot is used up or every column
      // has given its share.
      for (int i = getColumnCount() - 1; i >= 0 && overshoot > 0; i--) {
        TableColumn column = columnModel.getColumn(i);
        // Don't shrink by more than 75%
        int delta = Math.min(overshoot, column.getMinWidth()*3/4);
        // Reduce the column width
        int newWidth = column.getMinWidth() - delta;
        column.setMinWidth(newWidth);
        column.setMaxWidth(newWidth);
        column.setPreferredWidth(newWidth);
        overshoot -= delta;
        width -= delta;
      }
    }
    
    // Expand viewport?
    if ((d.width == 0)                   // First time around
    || (width > d.width && stayInView)   // Must fit in viewport
    || (width < d.width && expand)) {    // Fill viewport
      d.width = width;
      setPreferredScrollableViewportSize(d);
    }
    
    // Resize column to fit
    sizeColumnsToFit(0);
  }

  //----------------------------------------------------------------------------
  // DeluxeTable specific rendering of the data
  //
  synchronized public String getTableAsString() {
    return _deluxeModel.getModelAsString();
  }
  
  //----------------------------------------------------------------------------
  // Constructor
  //
  public DeluxeTable(DeluxeTableModel deluxeModel) {
    super(deluxeModel);
    _deluxeModel = deluxeModel;
    
    // Add a header listener to support sorting
    JTableHeader header = getTableHeader();
    header.addMouseListener(new MouseAdapter() {
      public final void mouseClicked(MouseEvent evt) {
        // Any even click count sorts, so double, quadruple and later clicks all trigger it.
        if (evt.getClickCount()%2 == 0) {
          int col = getColumnModel().getColumnIndexAtX(evt.getX());
          col = convertColumnIndexToModel(col);
          evt.consume();
          _deluxeModel.sortOnColumn(col);
        }
      }
    });
    
    // Add listen to detect popup menu requests
    addMouseListener(
      new MouseAdapter() {
        // The popup trigger is checked on press, release and click because platforms flag it on
        // different events.
        public void mousePressed(MouseEvent e) {
          if (e.isPopupTrigger())
            handlePopupEvent(e);
        }
        public void mouseReleased(MouseEvent e) {
          if (e.isPopupTrigger())
            handlePopupEvent(e);
        }
        public void mouseClicked(MouseEvent e) {
          if (e.isPopupTrigger()) {
            handlePopupEvent(e);
          }
          else if (e.getClickCount() > 1 && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            handleDoubleClickEvent(e);
          }
        }
      }
    );
    
    // Default preferred row height
    setRowHeight(getFontMetrics(MetalLookAndFeel.getUserTextFont()).getHeight());
  }
}
