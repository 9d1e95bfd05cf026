/**
 * Sets one texture on the side of a line chosen by the line panel's selected tab, using the index
 * of the matching texture combo. State 1 sets upper from combo 0, state 2 sets main from combo 1,
 * and state 3 sets lower from combo 2. Lines with no side at that tab, elements that are not lines
 * and other states are skipped. State 1 also prints a trace line to standard output.
 */
class SidePanelElementAction implements Map.ElementAction {
	private void myAction(Map.Line line) {
		int tab = this.linePanel._lineTabbed.getSelectedIndex();
		Map.Side side = line.line_sides[tab];

		if (side == null) {
			return;
		}
		
		switch (this.action._state) {
		case 1:
			System.out.println (" setting side " + side + " upper tex to " +
					this.sidePanel._texCombos[0].getSelectedIndex());
			side.setTexture(Map.Side.UPPER_INDEX,
					this.sidePanel._texCombos[0]
							.getSelectedIndex());
			break;
		case 2:
			side.setTexture(Map.Side.MAIN_INDEX,
					this.sidePanel._texCombos[1]
							.getSelectedIndex());
			break;
		case 3:
			side.setTexture(Map.Side.LOWER_INDEX,
					this.sidePanel._texCombos[2]
							.getSelectedIndex());
			break;
		}
	}

	public void doAction(Map.Element element) {
		if (element instanceof Map.Line) {
			myAction((Map.Line) element);
		}
	}

	public SidePanelElementAction(EditPanel.LinePanel.SidePanel.UpdateAction action) {
		this.action = action;
		this.sidePanel = this.action.sidePanel;
		this.linePanel = this.sidePanel.linePanel;
	}

	private final EditPanel.LinePanel.SidePanel.UpdateAction action;
	private final EditPanel.LinePanel.SidePanel sidePanel;
	private final EditPanel.LinePanel linePanel;
}
