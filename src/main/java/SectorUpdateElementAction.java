class SectorUpdateElementAction implements Map.ElementAction {

	private void myAction(Map.Sector sect) {
		// States 1 and 2 set floor and ceiling height; state 3 writes texture slot 1 and state 4
		// slot 0.
		switch (this.action._state) {
		case 1:
			sect.setFloorHeight(this.action._value, true);
			break;
		case 2:
			sect.setCeilingHeight(this.action._value, true);
			break;
		case 3:
			sect.setTex(1, this.action._value);
			break;
		case 4:
			sect.setTex(0, this.action._value);
			break;
		}
	}

	public void doAction(Map.Element element) {
		if (element instanceof Map.Sector)
			myAction((Map.Sector) element);
	}

	public SectorUpdateElementAction(EditPanel.SectorPanel.UpdateAction action) {
		this.action = action;
	}

	private final EditPanel.SectorPanel.UpdateAction action;
}
