/**
 * Makes each sector element's special match the panel's a_spec and adds the sector's bounds to its
 * map's cache clip. A null a_spec deletes the special. A sector whose special is a_spec itself is
 * left as it is, with no clip added. A sector without a special gets a new one, and then all nine
 * fields are copied one by one, so the copy does not share the a_spec object.
 */
class SectorSpecialElementAction implements Map.ElementAction {

	public void doAction(Map.Element element) {
		if (element instanceof Map.Sector) {
			Map.Sector sector = (Map.Sector) element;

			if (this.specialPanel.a_spec == null) {
				sector.deleteSpecial();
				sector._map.addCacheClip(sector.getBounds(0));
				return;
			}

			if (this.specialPanel.a_spec == sector._special) {
				return;
			}

			if (sector._special == null) {
				sector.createNewSpecial();
			}

			sector._special._type = this.specialPanel.a_spec._type;
			sector._special._sound = this.specialPanel.a_spec._sound;
			sector._special._delay = this.specialPanel.a_spec._delay;
			sector._special._tag = this.specialPanel.a_spec._tag;
			sector._special._travel = this.specialPanel.a_spec._travel;
			sector._special._speed = this.specialPanel.a_spec._speed;
			sector._special._damage = this.specialPanel.a_spec._damage;
			sector._special._iterations = this.specialPanel.a_spec._iterations;
			sector._special._startExtended = this.specialPanel.a_spec._startExtended;

			sector._map.addCacheClip(sector.getBounds(0));
		}
	}

	public SectorSpecialElementAction(EditPanel.SectorPanel.SpecialPanel specialPanel) {
		this.specialPanel = specialPanel;
	}

	private final EditPanel.SectorPanel.SpecialPanel specialPanel;
}
