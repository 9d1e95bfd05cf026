/*
 * Scans a map for sectors and line sides whose texture index is 0, lists each one in a two-column
 * table, and can fill them with the map's default textures. Ok runs the scan into the shared
 * _probs vector and refreshes the table, which reads _probs directly by row. Selecting a row
 * selects the matching sector or line in the map by its index. Apply Defaults walks the same
 * _probs, so it acts on the last scan. Cancel disposes the enclosing window.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class TextureChecker extends JPanel {

  /**
   * One problem found by a scan. It records a sector or a line side, its index in the map's
   * sectors or lines vector, the texture slot and, for sides, whether it is the front; strs holds
   * the two table texts.
   */
  class ProbInfo {
    String[] strs;

    boolean isSect;
    int num;
    int which;
    boolean isFront;

    public ProbInfo(boolean isSect, int num, int which, boolean isFront) {
      super();
      strs = new String[2];
      this.isSect = false;
      this.num = 0;
      this.which = 0;
      this.isFront = false;
      this.isSect = isSect;
      this.num = num;
      this.which = which;
      this.isFront = isFront;

      if (this.isSect) {
        strs[0] = "Sector "+num;
        // Only a slot value of 1 shows as Floor; any other value reads Ceiling.
        strs[1] = (which==1 ? "Floor" : "Ceiling");
      }
      else {
        strs[0] = "Line "+num;
        strs[1] = 
          ( (isFront ? "Front " : "Back ") +
            ( which==0 ? "Upper" :
              ( which==1 ? "Main" : "Lower" ) ) );
      }
    }

  }

  /**
   * Read-only view onto the owner's _probs vector with no rows of its own, so the owner must fire
   * a table change after altering _probs.
   */
  private static class TexTableModel extends AbstractTableModel {

    final String[] _names;

    public int getRowCount() {
      return owner._probs.size();
    }

    public int getColumnCount() {
      return 2;
    }

    public String getColumnName(int i) {
      return _names[i];
    }

    public Object getValueAt(int row, int col) {
      ProbInfo pi = (ProbInfo)owner._probs.elementAt(row);
      // Column 0 shows strs[0], e.g. "Sector 3", under the Type heading, and column 1 shows
      // strs[1], e.g. "Floor".
      return pi.strs[col];
    }

    public TexTableModel(TextureChecker owner) {
      super();
      this.owner = owner;
      _names = new String[] { "Type", "Location" };
    }

    private final TextureChecker owner;

  }
 
  private Map _map = null;

  private JCheckBox _sectorBox = new JCheckBox("Check Sectors", true);
  private JCheckBox _sideBox = new JCheckBox("Check Sides", true);

  private Vector _probs = new Vector();

  private TexTableModel _model;
  private JTable _table;
  private JScrollPane _scroll;
  private JButton _cancelButton;
  private JButton _okButton;
  private JButton _defaultButton;
  ListSelectionModel _selModel;
  ListSelectionListener _selectionListener;
  ActionListener _defaultListener;
  ActionListener _checkListener;

  public TextureChecker(Map map) {
    super();
    _model = new TexTableModel(this);

    _table = new JTable(_model);
    _scroll = new JScrollPane(_table);

    _cancelButton = new JButton("Cancel");
    _okButton = new JButton("Ok");
    _defaultButton = new JButton("Apply Defaults");

    _selModel = null;

    _selectionListener = new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent le) {
	  // Skips the intermediate events while the selection is still being dragged and acts only on
	  // the settled one.
	  if (le.getValueIsAdjusting()) return;

	  int which = _table.getSelectedRow();
	  // -1 means no row is selected, as after a new scan empties the table; the map's selection is
	  // then cleared.
	  if (which == -1) {
	    _map.clearSelections( false );
	    return;
	  }

	  ProbInfo pi = (ProbInfo)_probs.elementAt(which);

	  Map.Element elt = null;

	  int num = pi.num;
	  if (pi.isSect)
	    elt = (Map.Element)(_map.sectors.elementAt(num));
	  else {
	    // Records which side of the line the problem is on before the line is selected: 0 for
	    // front, 1 for back.
	    _map.preferredLineSide = (pi.isFront ? 0 : 1);
	    elt = (Map.Element)(_map.lines.elementAt(num));
	  }

	  _map.setSelection( elt, false );
	}
      };

    _defaultListener = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  Enumeration em = _probs.elements();
          // Each branch adds one, so n ends equal to _probs.size().
          int n = 0;

	  while (em.hasMoreElements()) {
	    ProbInfo pi = (ProbInfo)em.nextElement();

	    // Sides always take the default wall texture. _probs is left unchanged, so the list stays
	    // until the next check.
	    if (pi.isSect) {
	      Map.Sector s = (Map.Sector)_map.sectors.elementAt(pi.num);
	      if (pi.which == Map.Sector.FLOOR_TEX) {
                s.setTex( Map.Sector.FLOOR_TEX, _map.getDefaultTex(Map.DEF_FLOOR_TEX) );
                n ++;
              }
	      else {
                s.setTex( Map.Sector.CEILING_TEX, _map.getDefaultTex(Map.DEF_CEILING_TEX) );
                n ++;
              }
	    }
	    else {
	      Map.Line l = (Map.Line)_map.lines.elementAt(pi.num);
	      // line_sides[0] is the front side and [1] the back, matching how the scan set isFront.
	      Map.Side s = l.line_sides[( pi.isFront ? 0 : 1 )];

	      s.setTexture( pi.which, _map.getDefaultTex(Map.DEF_WALL_TEX) );
              n ++;
	    }
              
	  }


	  System.out.println( " :: Default texture applied at " + n + " locations." );

	}
      };

    _checkListener = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  // Each scan starts from an empty list, dropping the results of earlier scans.
	  _probs.clear();

	  if (_sectorBox.isSelected()) { // sectors
	    Enumeration em = _map.sectors.elements();
	    // num counts the enumeration position, so it equals the sector's index in _map.sectors,
	    // which the selection and default actions later pass to elementAt.
	    int num = 0;
	    while (em.hasMoreElements()) {
	      Map.Sector s = (Map.Sector)(em.nextElement());
	      if (s.getTexIndex(Map.Sector.FLOOR_TEX) == 0)
		_probs.addElement( new ProbInfo(true, num, Map.Sector.FLOOR_TEX, false) );
	      if (s.getTexIndex(Map.Sector.CEILING_TEX) == 0)
		_probs.addElement( new ProbInfo(true, num, Map.Sector.CEILING_TEX, false) );
	      num ++;

	    }


	  }

	  if (_sideBox.isSelected()) { // sides
	    Enumeration em = _map.lines.elements();
	    int num = 0;
	    while (em.hasMoreElements()) {
	      Map.Line l = (Map.Line)(em.nextElement());
	      // i is 0 for the front side and 1 for the back; o is the opposite side, which may itself
	      // be null.
	      for (int i = 0; i < 2; i ++) {

		Map.Side s = l.line_sides[i];
		if (s != null) {
		  Map.Side o = l.line_sides[1-i];
		  // a side with a main section ends the check of this line
		  if (s.hasSection( Map.Side.MAIN_INDEX, o )) {
		    if (s.getTexture( Map.Side.MAIN_INDEX ) == 0)
		      _probs.addElement( new ProbInfo(false, num, Map.Side.MAIN_INDEX, (i==0)) );
		    break;
		  }

		  // Lower and upper sections are checked independently, so one side can add two entries.
		  if (s.hasSection( Map.Side.LOWER_INDEX, o ))
		    if (s.getTexture( Map.Side.LOWER_INDEX ) == 0)
		      _probs.addElement( new ProbInfo(false, num, Map.Side.LOWER_INDEX, (i==0)) );

		  if (s.hasSection( Map.Side.UPPER_INDEX, o )) 
		    if (s.getTexture( Map.Side.UPPER_INDEX ) == 0)
		      _probs.addElement( new ProbInfo(false, num, Map.Side.UPPER_INDEX, (i==0)) );


		}
	      }
	      num ++;
	    }
	  }

	  System.out.println( " :: " + _probs.size() + " texture problems detected." );

	  // Tells the JTable that the rows of _probs have changed so it redraws them.
	  _model.fireTableDataChanged();

	}
      };


    _map = map;

    Container box = new JPanel();
    box.add( _sectorBox );
    box.add( _sideBox );
    box.add( _cancelButton );
    box.add( _okButton );
    box.add( _defaultButton );
    setLayout( new BorderLayout() );
    add( box, "North" );
    add( _scroll, "Center" );

    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    setBorder(BorderFactory.createRaisedBevelBorder());

    _table.getSelectionModel().addListSelectionListener( _selectionListener );

    _okButton.addActionListener( _checkListener );
    _defaultButton.addActionListener( _defaultListener );
    // Cancel closes the window the checker was put in, leaving the map as it is.
    _cancelButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  SwingUtilities.getWindowAncestor(TextureChecker.this).dispose();
	}
      });

  }

}
