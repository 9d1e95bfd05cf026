/*
 * Edits the current line's special script and trigger flags from the special panel, then applies
 * the result to the selection. The line is stored in the panel's a_line before doSelectionActions
 * runs the panel's action. The line's bounds are then added to the cache clip, and listeners are
 * notified from that clip.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class LineSpecialAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		int line_special = 0;

		if (this.editPanel._isSettingElement) {
			return;
		}

		if (source == this.specialPanel._specialCheck) {
			if (this.specialPanel._specialCheck.isSelected()) {
				// Checking the box starts the line with script 0. Unchecking drops the script and
				// notifies listeners for the line's area right away.
				this.linePanel._line.setScript(0);
			} else {
				this.linePanel._line._script = null;
				this.editPanel._map
						.notifyListeners(this.linePanel._line.getBounds(0));
			}
		} else if ((source == this.specialPanel._targetField)) {
			try {
				// Byte.parseByte accepts only -128..127. Anything else beeps and returns before
				// the map update.
				line_special = Byte.parseByte(this.specialPanel._targetField
						.getText());
				this.linePanel._line.setScript(line_special);
			} catch (NumberFormatException err) {
				System.out.println("bad digits in line special");
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		} else if (source instanceof JCheckBox) {
			// Check box i owns bit i of trigger_flags; for example, box 2 sets or clears 0x4.
			for (int i = 0; i < this.specialPanel._checks.length; i++) {
				if (source == this.specialPanel._checks[i]) {
					if (this.specialPanel._checks[i].isSelected()) {
						this.linePanel._line.trigger_flags |= (1 << i);
					} else
						this.linePanel._line.trigger_flags &= ~(1 << i);
				}
			}
		}

		this.specialPanel.a_line = this.linePanel._line;

		/* update map */
		this.editPanel._map.doSelectionActions(specialPanel.theAction);
		this.editPanel._map.addCacheClip(this.linePanel._line.getBounds(0));
		this.editPanel._map.notifyListenersFromCachedClip();
	}

	public LineSpecialAction(EditPanel.LinePanel.SpecialPanel specialPanel) {
		this.specialPanel = specialPanel;
		this.linePanel = this.specialPanel.linePanel;
		this.editPanel = this.linePanel.editPanel;
	}

	private final EditPanel.LinePanel.SpecialPanel specialPanel;
	private final EditPanel.LinePanel linePanel;
	private final EditPanel editPanel;
}
