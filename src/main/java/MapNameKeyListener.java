/*
 * Copies the name field's text into the map's name on every key release, so the name follows each
 * keystroke.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MapNameKeyListener extends KeyAdapter {
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == this.mapPanel._nameField) {
			this.editPanel._map.name = this.mapPanel._nameField.getText();
		}
	}

	MapNameKeyListener(EditPanel.MapPanel mapPanel) {
		this.mapPanel = mapPanel;
		this.editPanel = this.mapPanel.editPanel;
	}

	private final EditPanel.MapPanel mapPanel;
	private final EditPanel editPanel;
}
