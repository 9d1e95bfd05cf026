/*
 * Handles map-wide settings from the map panel: the three default-texture combos and the width and
 * height fields. A texture choice sets the map's default by combo index, stores the selected
 * item's text as an editor property and saves the properties at once. A size field changes one
 * dimension and keeps the other from the map's current size.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MapPanelAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		int width, height;

		if (this.editPanel._isSettingElement) {
			return;
		}

		if (source == this.mapPanel._defaultFloorTexCombo) {
			this.editPanel._map.setDefaultTex(Map.DEF_FLOOR_TEX,
					this.mapPanel._defaultFloorTexCombo.getSelectedIndex());

			Editor.setProperty(Editor.DEFAULT_FLOOR_TEX,
					(String) this.mapPanel._defaultFloorTexCombo
							.getSelectedItem());
			// Properties are written out on every texture change, not in a batch.
			Editor.saveProperties();
		} else if (source == this.mapPanel._defaultCeilingTexCombo) {
			this.editPanel._map.setDefaultTex(Map.DEF_CEILING_TEX,
					this.mapPanel._defaultCeilingTexCombo.getSelectedIndex());

			Editor.setProperty(Editor.DEFAULT_CEILING_TEX,
					(String) this.mapPanel._defaultCeilingTexCombo
							.getSelectedItem());
			Editor.saveProperties();
		} else if (source == this.mapPanel._defaultWallTexCombo) {
			this.editPanel._map.setDefaultTex(Map.DEF_WALL_TEX,
					this.mapPanel._defaultWallTexCombo.getSelectedIndex());

			Editor.setProperty(Editor.DEFAULT_WALL_TEX,
					(String) this.mapPanel._defaultWallTexCombo
							.getSelectedItem());
			Editor.saveProperties();
		} else if (source == this.mapPanel._mapWidthField) {
			try {
				// The catch takes any Exception, so an exception thrown by setMapSize also goes to
				// mapSizeChanged, not only bad digits.
				width = Integer.parseInt(this.mapPanel._mapWidthField.getText());
				this.editPanel._map.setMapSize(width,
						this.editPanel._map.getMapSize().height);
			} catch (Exception ex) {
				this.mapPanel.mapSizeChanged();
			}
		} else if (source == this.mapPanel._mapHeightField) {
			try {
				height = Integer.parseInt(this.mapPanel._mapHeightField
						.getText());
				this.editPanel._map.setMapSize(
						this.editPanel._map.getMapSize().width, height);
			} catch (Exception ex) {
				this.mapPanel.mapSizeChanged();
			}
		}

	}

	MapPanelAction(EditPanel.MapPanel mapPanel) {
		this.mapPanel = mapPanel;
		this.editPanel = this.mapPanel.editPanel;
	}

	private final EditPanel.MapPanel mapPanel;
	private final EditPanel editPanel;
}
