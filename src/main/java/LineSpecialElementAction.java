/**
 * Copies the script and trigger flags from the special panel's a_line onto each line element, then
 * adds that line's bounds to its map's cache clip. Elements that are not lines are skipped.
 */
class LineSpecialElementAction implements Map.ElementAction {

	public void doAction(Map.Element element) {
		if (element instanceof Map.Line) {
			Map.Line line = (Map.Line) element;
			line._script = this.specialPanel.a_line._script;
			line.trigger_flags = this.specialPanel.a_line.trigger_flags;
			line._map.addCacheClip(line.getBounds(0));
		}
	}

	public LineSpecialElementAction(EditPanel.LinePanel.SpecialPanel specialPanel) {
		this.specialPanel = specialPanel;
	}

	private final EditPanel.LinePanel.SpecialPanel specialPanel;
}
