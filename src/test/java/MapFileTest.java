/*
 * Checks that a map survives a .zon export and import, that File > New swaps a fresh map into
 * every view and the edit panel, and that Save, Load and a path given at start all bring back the
 * same map while a junk file leaves the current map in place. contents() turns a map into a list
 * of strings, so two maps built from different objects compare by value. Vertices are written by
 * coordinates, and sectors, lines and scripts are written by their positions in the map's lists.
 * The GUI tests drive a live editor through EditorFixture menu, click and file-chooser helpers.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** File > New, Save and Load, the start argument, and the .zon export and import. */
class MapFileTest {

	/** What a map holds, in order, so two maps can be compared. */
	static List<String> contents(Map m) {
		List<String> out = new ArrayList<>();
		for (Object o : m.vertexes)
			out.add("v " + ((Map.Vertex) o).x + "," + ((Map.Vertex) o).y);
		for (Object o : m.sectors) {
			Map.Sector s = (Map.Sector) o;
			String c = "";
			for (Map.Vertex v : s.s_vertexes)
				c += " " + m.vertexes.indexOf(v);
			out.add("s" + c + " h " + s.floorHeight + "/" + s.ceilingHeight + " t " + s.getTexIndex(Map.Sector.FLOOR_TEX)
					+ "/" + s.getTexIndex(Map.Sector.CEILING_TEX)
					+ (s._special == null ? "" : " sp " + s._special._type + "/" + s._special._travel + "/" + s._special._tag));
		}
		for (Object o : m.lines) {
			Map.Line l = (Map.Line) o;
			String sides = "";
			for (Map.Side s : l.line_sides)
				sides += s == null ? " -" : " " + m.sectors.indexOf(s.sect) + ":" + s.getTexture(0) + "/" + s.getTexture(1) + "/" + s.getTexture(2);
			// "sc" is the index of the line's script in m.scripts, or -1 when that script is not
			// in the list.
			out.add("l " + m.vertexes.indexOf(l.verts[0]) + "-" + m.vertexes.indexOf(l.verts[1]) + sides + " f " + l.trigger_flags
					+ " sc " + m.scripts.indexOf(l._script));
		}
		for (Object o : m.lights) {
			Map.LightSource l = (Map.LightSource) o;
			out.add("li " + l.pos.x + "," + l.pos.y + "," + l.pos.z + " " + l.r + "/" + l.g + "/" + l.b + " " + l.intensity);
		}
		return out;
	}

	@Test
	void exportedMapImportsAgainWithASectorWithoutFloorTexture() throws Exception {
		Map m = new Map("t", 8192, 8192, null, "brick", "stone");
		// The two sectors are 128 by 128 squares that meet along x = 0, so exactly one line gets a
		// back side; the first sector is left without a floor texture.
		m.addSector(new Map.Sector(new int[][] { { -128, 0, 0, -128 }, { 0, 0, 128, 128 } }, 4));
		m.addSector(new Map.Sector(new int[][] { { 0, 128, 128, 0 }, { 0, 0, 128, 128 } }, 4));
		Map.Sector door = (Map.Sector) m.sectors.get(1);
		door.setFloorHeight(16, false);
		door.setTex(Map.Sector.FLOOR_TEX, TextureManager.findTexture("wood"));
		door.createNewSpecial()._travel = 96;
		Map.Line shared = null;
		// The shared line is found as the one whose second side is filled.
		for (Object o : m.lines)
			if (((Map.Line) o).line_sides[1] != null)
				shared = (Map.Line) o;
		shared.setScript(3);
		((Map.Line) m.lines.get(0)).setScript(7);
		// An empty message sits before a real one, to check that empty text keeps its place
		// through the file.
		shared._script.msgs.addElement("");
		shared._script.msgs.addElement("Open");
		shared.trigger_flags = Map.Line.REPEATABLE | Map.Line.PLAYER_OK;
		Map.LightSource light = new Map.LightSource();
		light.pos.setLocation(32, 64, 100);
		light.setColor(200, 100, 50);
		light.setIntensity(1000);
		m.addLight(light);

		File zon = File.createTempFile("map", ".zon");
		assertTrue(m.exportMap(zon.getPath()));
		Map back = Map.importMap(zon.getPath());
		assertNotNull(back);
		assertEquals(contents(m), contents(back));
		assertEquals(2, back.sectors.size());
		// an imported script's number is its position, the id that the exported lines carry
		for (int i = 0; i < back.scripts.size(); i++)
			assertEquals(i, ((Script) back.scripts.get(i)).num);
		assertNotNull(((Map.Line) back.lines.get(m.lines.indexOf(shared))).line_sides[1]);
		// an empty message comes back empty
		assertEquals(shared._script.msgs, ((Map.Line) back.lines.get(m.lines.indexOf(shared)))._script.msgs);
		// the imported map is editable: its clip is the whole map and its sectors know their map
		assertEquals(back.getMapRect(), back._clip);
		assertNotNull(((Map.Sector) back.sectors.get(0)).createNewSpecial());

		// Running Map.main on the file writes a copy at the same path plus "_tst", which must
		// import to the same contents.
		Map.main(new String[] { zon.getPath() });
		assertEquals(contents(m), contents(Map.importMap(zon.getPath() + "_tst")));
	}

	@Test
	void newReplacesTheMapInEveryViewAndThePanel() {
		EditorFixture f = new EditorFixture();
		// The default floor texture is set before New, so the new map has to read it from the
		// editor properties.
		Editor.setProperty(Editor.DEFAULT_FLOOR_TEX, "wood");
		f.twoSectors();
		Map old = f.map();
		f.menu("New");
		Map m = f.map();
		assertNotSame(old, m);
		assertEquals("Untitled", m.name);
		assertEquals(0, m.sectors.size());
		assertEquals(8192, m.getMapSize().width);
		assertEquals(TextureManager.findTexture("wood"), m.getDefaultTex(Map.DEF_FLOOR_TEX));
		for (View2d v : new View2d[] { f.top, f.xz, f.yz }) {
			assertSame(m, v._map);
			assertSame(m, v._controller._map);
			// The old map must no longer list any view or the panel as a listener.
			assertFalse(old.listeners.contains(v));
		}
		assertSame(m, f.panel._map);
		assertFalse(old.listeners.contains(f.panel));
		f.close();
	}

	@Test
	void savedMapLoadsAgainAlsoAtStartAndJunkKeepsTheMap() throws Exception {
		EditorFixture f = new EditorFixture();
		f.twoSectors();
		f.menu("New Light Mode");
		// Adds a light, so the saved file also carries a light alongside the special and the
		// script.
		EditorFixture.click(f.top, EditorFixture.LEFT, 512, 512, 0);
		Map m = f.map();
		((Map.Sector) m.sectors.get(0)).createNewSpecial()._travel = 64;
		((Map.Line) m.lines.get(0)).setScript(4);
		List<String> saved = contents(m);

		File jsf = File.createTempFile("castle", ".jsf");
		// Save is opened with menuLater, and the file chooser titled "Save" is then answered with
		// the temp file.
		f.menuLater("Save");
		EditorFixture.choose("Save", jsf);
		f.menu("New");
		f.menuLater("Load");
		EditorFixture.choose("Open", jsf);
		assertEquals(saved, contents(f.map()));
		// The line's script keeps its number 4 across Save and Load.
		assertEquals(4, ((Map.Line) f.map().lines.get(0))._script.num);

		File junk = File.createTempFile("junk", ".jsf");
		try (FileWriter w = new FileWriter(junk)) {
			w.write("not a map");
		}
		Map before = f.map();
		f.menuLater("Load");
		EditorFixture.choose("Open", junk);
		// assertSame: the failed load must keep the very same map object, not just an equal one.
		assertSame(before, f.map());
		f.close();

		// Starting the editor with the saved path must open exactly one showing Editor frame with
		// that map; each one found is disposed so no window outlives the test.
		EditorFixture.run(() -> Editor.main(new String[] { jsf.getPath() }));
		int started = 0;
		for (Frame fr : Frame.getFrames())
			if (fr instanceof Editor && fr.isShowing()) {
				assertEquals(saved, contents(((Editor) fr).getMap()));
				EditorFixture.run(() -> fr.dispose());
				started++;
			}
		assertEquals(1, started);
	}
}
