/*
 * Parses the light panel's intensity field, clamps the value to 0..4096 and sends it as a state-1
 * light update. Text that is not a number beeps and changes nothing.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LightIntensityAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		int in = 0, cl;

		if (this.editPanel._isSettingElement) {
			return;
		}

		try {
			in = Integer.parseInt(this.lightPanel._intensityField.getText());
			/* clamp intensity to 0..4096 */
			cl = Math.min(Math.max(0, in), 4096);
			this.lightPanel._update.updateLights(
					1, cl, 0, 0);
			// Shows the clamped value when it differs from what was typed: for example, 5000 is
			// sent as 4096, and the field then reads 4096.
			if (in != cl)
				this.lightPanel._intensityField.setText("" + cl);
		} catch (NumberFormatException err) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public LightIntensityAction(EditPanel.LightPanel lightPanel) {
		this.lightPanel = lightPanel;
		this.editPanel = this.lightPanel.editPanel;
	}

	private final EditPanel.LightPanel lightPanel;
	private final EditPanel editPanel;
}
