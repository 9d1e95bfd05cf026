/*
 * Lets the user pick a light color in a Swing color chooser, starting from the button's current
 * background, and sends it to the light panel's update object as a state-2 update with red, green
 * and blue. It then moves the three sliders to the light's stored components and paints the button
 * with the new color, using the inverse as the text color.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

class LightColorAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		Color c = null;

		// Returns early while the edit panel's setting flag is up, so events fired during that
		// time send no update.
		if (this.editPanel._isSettingElement) {
			return;
		}

		c = JColorChooser.showDialog(this.lightPanel,
				"Choose Light Source Color",
				this.lightPanel._colorButton.getBackground());

		// A cancelled dialog gives null and an unchanged color is also skipped, so neither sends
		// an update.
		if (c != null) {
			if (!c.equals(this.lightPanel._colorButton.getBackground())) {
				/* update light source color */
				this.lightPanel._update.updateLights(
						2, c.getRed(), c
								.getGreen(), c.getBlue());

				/* update slider color */
				this.lightPanel._multiSliderListener.setListening(false);
				// The slider listener is switched off around these writes so that moving the
				// sliders does not fire a second color update.
				this.lightPanel._multiSlider
						.setValueAt(0, this.lightPanel._light.r);
				this.lightPanel._multiSlider
						.setValueAt(1, this.lightPanel._light.g);
				this.lightPanel._multiSlider
						.setValueAt(2, this.lightPanel._light.b);
				this.lightPanel._multiSliderListener.setListening(true);

				this.lightPanel._colorButton.setBackground(c);
				// ~r & 0xff equals 255 - r (for example, r = 200 gives 55), so the text color
				// contrasts with the background.
				this.lightPanel._colorButton.setForeground(new Color(
						(~this.lightPanel._light.r & 0xff),
						(~this.lightPanel._light.g & 0xff),
						(~this.lightPanel._light.b & 0xff)));
			}
		}

	}

	public LightColorAction(EditPanel.LightPanel lightPanel) {
		this.lightPanel = lightPanel;
		this.editPanel = this.lightPanel.editPanel;
	}

	private final EditPanel.LightPanel lightPanel;
	private final EditPanel editPanel;
}
