/*
 * Turns a change in one of the side panel's three texture combos into a line update: combo 0 sends
 * state 1, combo 1 sends state 2 and combo 2 sends state 3. Events are ignored while the edit
 * panel's setting flag is up, and other sources send nothing.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SidePanelTexAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		/*
		 * ignore events fired while the element is being set
		 */
		if (this.editPanel._isSettingElement) {
			return;
		}

		if (source == this.sidePanel._texCombos[0]) {
			this.sidePanel._update.updateLines(1);
		} else if (source == this.sidePanel._texCombos[1]) {
			this.sidePanel._update.updateLines(2);
		} else if (source == this.sidePanel._texCombos[2]) {
			this.sidePanel._update.updateLines(3);
		} 
	}

	SidePanelTexAction(EditPanel.LinePanel.SidePanel sidePanel) {
		this.sidePanel = sidePanel;
		this.linePanel = this.sidePanel.linePanel;
		this.editPanel = this.linePanel.editPanel;
	}

	private final EditPanel.LinePanel.SidePanel sidePanel;
	private final EditPanel.LinePanel linePanel;
	private final EditPanel editPanel;
}
