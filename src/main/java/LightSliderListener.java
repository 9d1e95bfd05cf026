/*
 * On each slider change, sends all three slider values as a state-2 color update. It then repaints
 * the color button from the light's stored red, green and blue, with their inverse as the text
 * color.
 */
import java.awt.Color;

class LightSliderListener extends MultiSlider.Listener {
	public void changed(int which_slider, int val) {
		if (this.editPanel._isSettingElement) {
			return;
		}

		/* update light panel color. */
		this.lightPanel._update.updateLights(2,
				this.lightPanel._multiSlider.getValueAt(0),
				this.lightPanel._multiSlider.getValueAt(1),
				this.lightPanel._multiSlider.getValueAt(2));

		// Reads the values back from _light, not from the sliders, so the button shows whatever
		// values the update stored.
		this.lightPanel._colorButton.setBackground(new Color(
				this.lightPanel._light.r, this.lightPanel._light.g,
				this.lightPanel._light.b));
		this.lightPanel._colorButton.setForeground(new Color(
				(~this.lightPanel._light.r & 0xff),
				(~this.lightPanel._light.g & 0xff),
				(~this.lightPanel._light.b & 0xff)));
	}

	public LightSliderListener(EditPanel.LightPanel lightPanel) {
		this.lightPanel = lightPanel;
		this.editPanel = this.lightPanel.editPanel;
	}

	private final EditPanel.LightPanel lightPanel;
	private final EditPanel editPanel;
}
