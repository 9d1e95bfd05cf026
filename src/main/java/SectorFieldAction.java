/*
 * Sends edits from the sector panel's height fields and texture combos to the panel's update
 * object, each tagged with a state code: 1 is floor height, 2 is ceiling height, 3 is floor
 * texture and 4 is ceiling texture. The texture combos pass their selected index, and the height
 * fields pass the parsed integer.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SectorFieldAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		/*
		 * ignore events fired while the element is being set
		 */
		if (this.editPanel._isSettingElement) {
			return;
		}

		// Bad digits beep, and the field shows the sector's height again.
		try {
			if (source == this.sectorPanel._floorTexCombo) {
				this.sectorPanel._update
						.updateSects(
								3,
								this.sectorPanel._floorTexCombo
										.getSelectedIndex());
			} else if (source == this.sectorPanel._ceilTexCombo) {
				this.sectorPanel._update
						.updateSects(
								4,
								this.sectorPanel._ceilTexCombo
										.getSelectedIndex());
			} else if (source == this.sectorPanel._ceilField) {
				String s = this.sectorPanel._ceilField.getText();
				// Integer.parseInt throws before updateSects is called, so a bad entry sends no
				// update.
				this.sectorPanel._update
						.updateSects(
								2,
								Integer.parseInt(s));
			} else if (source == this.sectorPanel._floorField) {
				String s = this.sectorPanel._floorField.getText();
				this.sectorPanel._update
						.updateSects(
								1,
								Integer.parseInt(s));
			}
		} catch (NumberFormatException ex) {
			Toolkit.getDefaultToolkit().beep();
			this.editPanel.mapChanged(null);
		}

	}

	SectorFieldAction(EditPanel.SectorPanel sectorPanel) {
		this.sectorPanel = sectorPanel;
		this.editPanel = this.sectorPanel.editPanel;
	}

	private final EditPanel.SectorPanel sectorPanel;
	private final EditPanel editPanel;
}
