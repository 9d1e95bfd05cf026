class SectorUpdateElementAction implements Map.ElementAction {

	private void myAction(Map.Sector sect) {
		// States 1 and 2 set floor and ceiling height; state 3 writes the floor texture and state 4
		// the ceiling texture.
		switch (this.action._state) {
		case 1:
			sect.setFloorHeight(this.action._value, true);
			break;
		case 2:
			sect.setCeilingHeight(this.action._value, true);
			break;
		case 3:
			sect.setTex(Map.Sector.FLOOR_TEX, this.action._value);
			break;
		case 4:
			sect.setTex(Map.Sector.CEILING_TEX, this.action._value);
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
