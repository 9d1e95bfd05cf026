/*
 * Holds actions on maps, mainly a stairs tool: a modal dialog reads start heights from the first
 * selected sector and end heights from the last. It works out a per-sector step and keeps start,
 * step and end in sync as the user edits them. On Apply or Ok it runs MakeStairsAction over every
 * selected element, which gives each sector in turn the next floor and ceiling height. The
 * dialog's listeners share their state through small final arrays, with index 0 for floor and
 * index 1 for ceiling.
 */
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is meant to house many useful actions that deal with maps.
 */
public class MapUtil
{
  /**
   * The current heights move forward with each sector, so one instance makes one run of stairs;
   * the dialog builds a new instance on each apply.
   */
  static public class MakeStairsAction implements Map.ElementAction
  {
    private int _floorStart;
    private int _ceilingStart;
    private int _floorIncrement, _ceilingIncrement;
    private int _curFloor, _curCeiling;

    public void doAction(Map.Element element)
    {
      // Elements that are not sectors are skipped and do not advance the heights.
      if (!(element instanceof Map.Sector)) return;
      Map.Sector sector = (Map.Sector)element;
      sector.setFloorHeight(_curFloor, true);
      sector.setCeilingHeight(_curCeiling, true);
      // With start 0 and increment 8, three sectors get floors 0, 8 and 16.
      _curFloor += _floorIncrement;
      _curCeiling += _ceilingIncrement;
    }
    public MakeStairsAction(int startFloor, int incFloor, 
                            int startCeil, int incCeil)
    {
      _floorStart = startFloor;
      _ceilingStart = startCeil;
      _curFloor = startFloor;
      _curCeiling = startCeil;
      _floorIncrement = incFloor;
      _ceilingIncrement = incCeil;
    }
  }

  public static void showStairsDialog(Frame frame,
                                      final Map map)
  {
    final JDialog dialog = new JDialog(frame, "Create Stairs", true);
    final JButton applyButton = new JButton("Apply"),
                  okButton = new JButton("Ok"),
                  cancelButton = new JButton("Cancel");
    final JTextField[] startFields = { new JTextField(6),
                                       new JTextField(6) };
    final JTextField[] endFields = { new JTextField(6),
                                     new JTextField(6) };
    // Final two-element arrays, so the anonymous listeners can change the values; index 0 is floor
    // and index 1 is ceiling.
    final int[] startVals = { 0, 0 };
    final int[] endVals = { 0, 0 };
    final int[] increments = { 0, 0 };
    // Read once; selection changes made while the dialog is open do not change it.
    final int numSelections = map.getNumSelections();

    // When the first selection is not a sector, both start values stay 0.
    Map.Element e = map.getFirstSelection();
    if (e instanceof Map.Sector) {
      Map.Sector s = (Map.Sector)e;
      startVals[0] = s.getFloorHeight();
      startVals[1] = s.getCeilingHeight();
    }
    startFields[0].setText(""+startVals[0]);
    startFields[1].setText(""+startVals[1]);

    e = map.getLastSelection();
    if (e instanceof Map.Sector) {
      Map.Sector s = (Map.Sector)e;
      endVals[0] = s.getFloorHeight();
      endVals[1] = s.getCeilingHeight();
    } else {
      endVals[0] = startVals[0];
      endVals[1] = startVals[1];
    }
    endFields[0].setText(""+endVals[0]);
    endFields[1].setText(""+endVals[1]);

    // Builds a symmetric list of 19 steps: -128 up to -4, then 0, then 4 up to 128.
    int[] incSizes = { 4, 8, 16, 24, 32, 48, 64, 96, 128 };
    Integer[] iSizes = new Integer[2*incSizes.length+1];
    int j = 0;
    for (int i = incSizes.length - 1; i >= 0; i--) {
      iSizes[j++] = new Integer(0-incSizes[i]);
    }
    iSizes[j++] =  new Integer(0);
    for (int i = 0; i < incSizes.length; i++) {
      iSizes[j++] =  new Integer(incSizes[i]);
    }
    final JComboBox[] dIncrementCombos = {
      new JComboBox(iSizes), new JComboBox(iSizes)
    };
    // Editable, so any integer can be typed as well as picked from the list.
    dIncrementCombos[0].setEditable(true);
    dIncrementCombos[1].setEditable(true);
    // each step is an equal share of the difference, as the combo's end level is computed
    increments[0] = (endVals[0]-startVals[0]) / numSelections;
    increments[1] = (endVals[1]-startVals[1]) / numSelections;
    dIncrementCombos[0].getEditor().setItem(new Integer(increments[0]));
    dIncrementCombos[1].getEditor().setItem(new Integer(increments[1]));

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        // Tells which of the six components fired and handles only the first match, for the floor
        // or ceiling row i.
        Object source = e.getSource();
        try {
          for (int i = 0; i < 2; i++) {
            if (source == dIncrementCombos[i]) {
              Object item = dIncrementCombos[i].getEditor().getItem();
              // Typed text arrives as a String, while a list choice arrives as an Integer.
              if (item instanceof String) {
                increments[i] = Integer.parseInt((String)item);
              } else if (item instanceof Number) {
                increments[i] = ((Number)item).intValue();
              } else {
                System.out.println(" bogus type "+item);
              }
              // For example start 0, step 16 and 5 selections give end 80, which is written back
              // to the end field.
              endVals[i] = startVals[i] + increments[i] * numSelections;
              endFields[i].setText(""+endVals[i]);
              return;
            } else if (source == startFields[i]) {
              // Text fields fire only when Enter is pressed, so a value that was typed but not
              // confirmed is not used.
              startVals[i] = Integer.parseInt(startFields[i].getText());
              increments[i] = (endVals[i]-startVals[i]) / numSelections;
              return;
            } else if (source == endFields[i]) {
              endVals[i] = Integer.parseInt(endFields[i].getText());
              increments[i] = (endVals[i]-startVals[i]) / numSelections;
              return;
            }
          }
        } catch (NumberFormatException ne) {
          // A bad number beeps and leaves that row's stored values as they were.
          Toolkit.getDefaultToolkit().beep();
        }
      }
    };

    for (int i = 0; i < 2; i++) {
      dIncrementCombos[i].addActionListener(l);
      endFields[i].addActionListener(l);
      startFields[i].addActionListener(l);
    }
    Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    // Header labels start at column 1, so column 0 of the first row stays empty above the Floor
    // and Ceiling labels.
    gbc.gridx = gbc.gridy = 0;
    gbc.fill = gbc.BOTH;
    gbc.weightx = gbc.weighty = 1d;
    gbc.insets = new Insets(4,4,4,4);
    gbc.gridx++;
    contentPane.add(new JLabel("Start Level"), gbc);
    gbc.gridx++;
    contentPane.add(new JLabel("Increment"), gbc);
    gbc.gridx++;
    contentPane.add(new JLabel("End Level"), gbc);

    gbc.gridx=0;
    gbc.gridy++;
    contentPane.add(new JLabel("Floor"), gbc);
    gbc.gridx++;
    contentPane.add(startFields[0], gbc);
    gbc.gridx++;
    contentPane.add(dIncrementCombos[0], gbc);
    gbc.gridx++;
    contentPane.add(endFields[0], gbc);

    gbc.gridx=0;
    gbc.gridy++;
    contentPane.add(new JLabel("Ceiling"), gbc);
    gbc.gridx++;
    contentPane.add(startFields[1], gbc);
    gbc.gridx++;
    contentPane.add(dIncrementCombos[1], gbc);
    gbc.gridx++;
    contentPane.add(endFields[1], gbc);

    gbc.gridx=0;
    gbc.gridy++;
    // The button row spans all four columns and its buttons sit at the right.
    gbc.gridwidth = 4;
    gbc.anchor = gbc.EAST;
    gbc.weightx = 0d;
    gbc.insets = new Insets(8,4,4,4);
    JPanel whocarespanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    ActionListener buttl = new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        Object source = e.getSource();
        // Apply and Ok build the action from the stored start and step; the end value is not used
        // directly. Apply keeps the dialog open, while Ok and Cancel dispose of it.
        if (source == applyButton || source == okButton) {
          MapUtil.MakeStairsAction action = 
            new MapUtil.MakeStairsAction(startVals[0], increments[0],
                                         startVals[1], increments[1]);
          // Runs the action over each selected element, then notifies the map's listeners so views
          // can update.
          map.doSelectionActions(action);
          map.notifyListenersFromCachedClip();
          if (source == applyButton) return;
        }
        dialog.dispose();
      }
    };
    applyButton.addActionListener(buttl);
    okButton.addActionListener(buttl);
    cancelButton.addActionListener(buttl);
    whocarespanel.add(applyButton);
    whocarespanel.add(okButton);
    whocarespanel.add(cancelButton);
    contentPane.add(whocarespanel, gbc);
    dialog.setLocationRelativeTo(frame);
    dialog.pack();
    // The dialog is modal, so this call blocks until the dialog is disposed.
    dialog.show();
  }
}
