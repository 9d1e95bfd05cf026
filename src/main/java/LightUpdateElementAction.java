/**
 * Applies the panel's pending light update to each light-source element. State 1 sets the
 * intensity from the first argument, and state 2 sets the color from three arguments. Other
 * elements and other states are ignored.
 */
class LightUpdateElementAction implements Map.ElementAction {

	private void myAction(Map.LightSource light) {
		switch (this.action._state) {
		case 1:
			light.setIntensity(this.action._args[0]);
			break;
		case 2:
			light.setColor(this.action._args[0], this.action._args[1],
					this.action._args[2]);
			break;
		}
	}

	public void doAction(Map.Element element) {
		if (element instanceof Map.LightSource) {
			myAction((Map.LightSource) element);
		}
	}
	
	public LightUpdateElementAction (EditPanel.LightPanel.UpdateAction action) {
		this.action = action;
	}
	
	private final EditPanel.LightPanel.UpdateAction action;
}
