/*
 * Edits the current sector's special from the sector special panel and spreads it over the
 * selection. The check box creates or deletes the special. Each other control writes one field of
 * the existing special and does nothing when there is none. Afterwards, the sector's special is
 * stored in a_spec, the panel's selection action runs, and the sector's bounds are added to the
 * cache clip for notifying listeners.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SectorSpecialAction implements ActionListener {

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// This is read before the check box can create or delete the special. The check-box branch
		// does not use it, and a_spec is read fresh below.
		Map.SectSpecial special = this.sectorPanel._sect._special;

		if (this.editPanel._isSettingElement) {
			return;
		}

		if (source == this.specialPanel._specialCheck) {
			if (this.specialPanel._specialCheck.isSelected()) {
				this.sectorPanel._sect.createNewSpecial();
			} else {
				this.sectorPanel._sect.deleteSpecial();
			}
		} else {
			// With no special, the field and combo events skip straight to the map update.
			if (special != null) {
				/*
				 * if bad parse, beep and get out
				 */
				try {
					if (source == this.specialPanel._specialCombo) {
						// Combo indexes are cast to short. The text fields parse into the byte or
						// short width of their target field, so text such as 200 fails for a byte
						// field.
						special._type = (short) this.specialPanel._specialCombo
								.getSelectedIndex();
					} else if (source == this.specialPanel._soundCombo) {
						special._sound = (short) this.specialPanel._soundCombo
								.getSelectedIndex();
					} else if (source == this.specialPanel._tagField) {
						special._tag = Byte
								.parseByte(this.specialPanel._tagField
										.getText());
					} else if (source == this.specialPanel._travelField) {
						special._travel = Short
								.parseShort(this.specialPanel._travelField
										.getText());
					} else if (source == this.specialPanel._speedField) {
						special._speed = Byte
								.parseByte(this.specialPanel._speedField
										.getText());
					} else if (source == this.specialPanel._damageField) {
						special._damage = Short
								.parseShort(this.specialPanel._damageField
										.getText());
					} else if (source == this.specialPanel._iterField) {
						special._iterations = Byte
								.parseByte(this.specialPanel._iterField
										.getText());
					} else if (source == this.specialPanel._delayField) {
						special._delay = Byte
								.parseByte(this.specialPanel._delayField
										.getText());
					} else if (source == this.specialPanel._startCheck) {
						special._startExtended = this.specialPanel._startCheck
								.isSelected();
					}
				} catch (NumberFormatException err) {
					Toolkit.getDefaultToolkit().beep();
					// Returns before the map update, so a bad entry changes no selected sector.
					return;
				}
			}
		}

		/*
		 * update map; selection loop reads a_spec to get its info.
		 */
		this.specialPanel.a_spec = this.sectorPanel._sect._special;
		this.editPanel._map.doSelectionActions(specialPanel.theAction);
		this.editPanel._map.addCacheClip(this.sectorPanel._sect.getBounds(0));
		this.editPanel._map.notifyListenersFromCachedClip();
	}

	public SectorSpecialAction(EditPanel.SectorPanel.SpecialPanel specialPanel) {
		this.specialPanel = specialPanel;
		this.sectorPanel = this.specialPanel.sectorPanel;
		this.editPanel = this.sectorPanel.editPanel;
	}

	private final EditPanel.SectorPanel.SpecialPanel specialPanel;
	private final EditPanel.SectorPanel sectorPanel;
	private final EditPanel editPanel;
}
