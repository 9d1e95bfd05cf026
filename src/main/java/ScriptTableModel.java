/*
 * Exposes the map's scripts as a table, one row per script in the order of the map's scripts
 * vector, with three integer columns: the script number, its command count and its message count.
 * Only the number column can be edited. A committed number rewrites the script, adds the bounds of
 * each map line using that script to the map's cached clip, then notifies the map's listeners
 * once.
 */
import java.awt.Toolkit;
import java.util.Enumeration;

class ScriptTableModel extends DeluxeTableModel {

  Map _map;

  /**
   * All three columns report Integer, matching the values built in getValueAt.
   */
  private static final Class[] _classes =
    new Class[] {
      Integer.class,
      Integer.class,
      Integer.class,
      };

  private static final String[] _colnames = {"Num", "Num Cmds", "Num Msgs"};

  public Class getColumnClass(int columnIndex) {
    return _classes[columnIndex];
  }

  public int getRowCount() {
    return _map.scripts.size();
  }

  public int getColumnCount() {
    return 3;
  }

  public String getColumnName(int i) {
    return _colnames[i];
  }

  public Object getValueAt(int row, int col) {
    Script s = (Script)(_map.scripts.elementAt(row));

    switch (col) {
    case 0:
      return new Integer(s.num);
    case 1:
      return new Integer(s.cmds.size());
    case 2:
      return new Integer(s.msgs.size());
    }

    // Reached only for a column index outside 0 to 2.
    return null;
  }

  public boolean isCellEditable(int row, int col) {
    return (col==0);
  }


  public void setValueAt(Object value, int row, int col) {
    try {

      int num = Integer.parseInt(value.toString());
      Script s = (Script)(_map.scripts.elementAt(row));
      s.num = num;

      // Records whether any line uses this script, so listeners are notified only when a clip was
      // added.
      boolean did = false;

      Enumeration me = _map.lines.elements();
      while (me.hasMoreElements()) {
        Map.Line l = (Map.Line)me.nextElement();
        if (l._script == s) {
          _map.addCacheClip( l.getBounds(0) );
          did = true;
        }
      }

      if (did) {
          _map.notifyListenersFromCachedClip();
      }

    } catch (NumberFormatException ee) {
      Toolkit.getDefaultToolkit().beep();
    }

  }


  public ScriptTableModel(Map map) {
    super();
    _map = map;
    System.out.println("map has scriptps " + (_map.scripts.size()) );
  }

}
