/*
 * Whenever the line panel's tab selection changes, stores the index of the selected side tab as
 * the map's preferred line side.
 */
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LineSideTabListener implements ChangeListener {
	public void stateChanged(ChangeEvent e) {
		this.editPanel._map.preferredLineSide = this.linePanel._lineTabbed
				.getSelectedIndex();
	}

	LineSideTabListener(EditPanel.LinePanel linePanel) {
		this.linePanel = linePanel;
		this.editPanel = this.linePanel.editPanel;
	}

	private final EditPanel.LinePanel linePanel;
	private final EditPanel editPanel;
}
