/*
 * Gives JTable models a bounded history of sort states, an exchange sort over strings that reports
 * the permutation it applied, default hooks read by DeluxeTable for tooltips and column sizing,
 * and a plain-text dump of every cell. getModelAsString reads each column once to find its width,
 * then builds a header, a dashed rule and one line per row through rowToString. sortOnColumn does
 * nothing here and returns false.
 */
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/*----------------------------------------------------------------*\

    class DeluxeTableModel

\*----------------------------------------------------------------*/
public abstract class DeluxeTableModel extends AbstractTableModel {

  //----------------------------------------------------------------------------
  // Remember previous sorts
  //
  private int _maxSortStates = 2;
  /**
   * Oldest state sits at index 0 and is evicted first.
   */
  private final Vector _sortStatesVector = new Vector(_maxSortStates);

  public static final class SortState {
    public int colNum = -1;
    public boolean upDown = false;

    public SortState(int _colNum, boolean _upDown) {
      this.colNum = _colNum;
      this.upDown = _upDown;
    }
  }

  public final void setMaxSortStates(int n) {
    _maxSortStates = n;
    // Trims while size is at least n, so at most n-1 remain and the next push fits; with 5 stored
    // and n=3, the three oldest go.
    while (_sortStatesVector.size() >= _maxSortStates) {
      _sortStatesVector.removeElementAt(0);
    }
    _sortStatesVector.ensureCapacity(_maxSortStates);
  }

  protected final void pushSortState(int colNum, boolean upDown) {
    // Evict before adding so the history never exceeds the limit; with the default of 2, a third
    // push drops the first.
    while (_sortStatesVector.size() >= _maxSortStates) {
      _sortStatesVector.removeElementAt(0);
    }
    _sortStatesVector.addElement(new SortState(colNum, upDown));
  }


  //----------------------------------------------------------------------------
  // TableModel methods
  //
  synchronized public boolean sortOnColumn(int columnNumber) {
    return false;
  }

  //----------------------------------------------------------------------------
  // Sort an array of strings, returning the sorted indexes
  //
  protected final static int [] sortStringArray(String[] items, boolean ascending) {
    // index starts as the identity and is swapped in step with items, so index[k] is the original
    // position of the k-th sorted item. items is also sorted in place. {"b","a","c"} ascending
    // gives items {"a","b","c"} and index {1,0,2}.
    int [] index = new int[items.length];
    for (int i = 0; i < items.length; i++) {
      index[i] = i;
    }
    if (ascending) {
      for (int i = 0; i < items.length; i++) {
        for (int j = i + 1; j < items.length; j++) {
          if ((items[j].compareTo(items[i])) < 0) {
            String temp = items[i];
            items[i] = items[j];
            items[j] = temp;
            int tempInt = index[i];
            index[i] = index[j];
            index[j] = tempInt;
          }
        }
      }
    }
    else {
      // Same exchange pass with the comparison reversed, giving descending order.
      for (int i = 0; i < items.length; i++) {
        for (int j = i + 1; j < items.length; j++) {
          if ((items[j].compareTo(items[i])) > 0) {
            String temp = items[i];
            items[i] = items[j];
            items[j] = temp;
            int tempInt = index[i];
            index[i] = index[j];
            index[j] = tempInt;
          }
        }
      }
    }
    return(index);
  }


  //----------------------------------------------------------------------------
  // Support for ToolTips
  //
  public String getToolTipAt(int row, int col) {
    return null;
  }


  //----------------------------------------------------------------------------
  // Used by DeluxeTable to size columns according to content
  //
  public Object getMinimumWidthColumnValue(int column) {
    // null tells autoSizeColumns there is no sample value to widen the column for.
    return null;
  }

  //----------------------------------------------------------------------------
  // Used by DeluxeTable to determine column's Maximum width
  //
  public boolean isColumnExpandable(int column) {
    // true keeps autoSizeColumns from capping the column at its computed width.
    return true;
  }


  //----------------------------------------------------------------------------
  // DeluxeModel to User String
  //
  private void rowToString(StringBuffer sb, Object[] values,
                           String [] strings, int[] widths,
                           String columnDelimiter, String pad) {
    for (int j = 0; j < values.length; j++) {
      // Numbers are right-aligned by padding in front: width 5 and "42" gives "   42". Other
      // values are padded after, except in the last column, so lines carry no trailing blanks.
      if ((values[j] instanceof Number)) {
        sb.append(pad.substring(0, widths[j] - strings[j].length()));
        sb.append(strings[j]);
      }
      else {
        sb.append(strings[j]);
        if (j < values.length - 1)
          sb.append(pad.substring(0, widths[j] - strings[j].length()));
      }
      if (j < values.length - 1)
        sb.append(columnDelimiter);
    }
    sb.append("\n");
  }

  synchronized public String getModelAsString() {
    int columns = getColumnCount();
    int rows = getRowCount();
    int [] widths = new int [columns];
    Object [][] values = new Object [rows][columns];
    String [][] strings = new String [rows][columns];
    String [] colNames = new String [columns];
    final String columnDelimiter = "  ";
    int size = 0;
    int pad = 2;
    for (int i = 0; i < columns; i++) {
      colNames[i] = getColumnName(i);
      // Columns are at least as wide as their header text.
      widths[i] = colNames[i].length();
      for (int j = 0; j < rows; j++) {
        values[j][i] = getValueAt(j, i);
        strings[j][i] = values[j][i].toString();
        widths[i] = Math.max(widths[i], strings[j][i].length());
        // Each cell plus two delimiter characters; this only sizes the buffer's starting capacity.
        size += strings[j][i].length() + 2;
      }
      // pad ends as the widest column, and at least 2, so every substring taken in rowToString
      // stays in range.
      pad = Math.max(pad, widths[i]);
    }
    // Create a pad string
    String sPad = new String();
    for (int i = 0; i < pad; i++) {
      sPad = sPad + " ";
    }
    // Finally build the list
    StringBuffer buffer = new StringBuffer(size);
    // Add the column names
    rowToString(buffer, colNames, colNames, widths, columnDelimiter, sPad);
    // Separate the header from the data
    for (int i = 0; i < columns; i++) {
      // Rule under each header matches that column's width.
      for (int j = 0; j < widths[i]; j++) {
        buffer.append("-");
      }
      // Don't pad the last string
      if (i < columns - 1)
        buffer.append(columnDelimiter);
    }
    buffer.append("\n");
    // Rows
    for (int i = 0; i < rows; i++) {
      rowToString(buffer, values[i], strings[i], widths, columnDelimiter, sPad);
    }
    return buffer.toString();
  }
}
