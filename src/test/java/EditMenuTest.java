/*
 * Drives the Edit and Select menus on a fresh editor. Each test draws sectors and lights with
 * mouse clicks at map points, picks menu items by their leading text, and then checks the map's
 * vertexes, lines, sectors, lights and selection. Several tests also check which menu items are
 * enabled afterwards. One test round-trips the map through a temporary file to show that a split
 * survives export and import.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The Edit and Select menus. */
class EditMenuTest extends EditorCase {
	@Test
	void splitLineBendsTheSectorsOnBothSides() throws Exception {
		f.twoSectors();
		// (0, 64) lies on the line x = 0 that the two squares share, halfway up it.
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 64, 0);
		int verts = f.map().vertexes.size(), lines = f.map().lines.size();
		assertTrue(f.item("Split Line").isEnabled());
		f.menu("Split Line");
		assertEquals(verts + 1, f.map().vertexes.size());
		assertEquals(lines + 1, f.map().lines.size());
		// Each square had four corners; the split adds the new midpoint to both outlines, giving
		// five.
		assertEquals(5, sector(0).s_vertexes.length);
		assertEquals(5, sector(1).s_vertexes.length);
		int halves = 0;
		for (Object o : f.map().lines) {
			Map.Line l = (Map.Line) o;
			// Lines with both ends at x = 0 are the two halves of the old shared line, and each
			// must keep both sides.
			if (l.verts[0].x == 0 && l.verts[1].x == 0) {
				assertNotNull(l.line_sides[0]);
				assertNotNull(l.line_sides[1]);
				halves++;
			}
		}
		assertEquals(2, halves);

		// the new vertex can be selected and moved, bending both outlines
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 64, 0);
		Map.Vertex mid = (Map.Vertex) f.map().getLastSelection();
		// A middle-button drag moves the selected vertex from (0, 64) to (64, 64).
		EditorFixture.drag(f.top, EditorFixture.MIDDLE, new int[] { 0, 64, 0 }, new int[] { 64, 64, 0 });
		assertEquals(64, mid.x);
		assertTrue(Arrays.asList(sector(0).s_vertexes).contains(mid));
		assertTrue(Arrays.asList(sector(1).s_vertexes).contains(mid));

		File zon = File.createTempFile("split", ".zon");
		f.map().exportMap(zon.getPath());
		// The map reimported from the file must list the same contents as the map in memory.
		assertEquals(MapFileTest.contents(f.map()), MapFileTest.contents(Map.importMap(zon.getPath())));
	}

	@Test
	void selectAllAndInvertTakeTheAutoselectKindInTheClip() {
		f.drawSector(-512, 0, -384, 0, -384, 128, -512, 128);
		f.drawSector(384, 0, 512, 0, 512, 128, 384, 128);
		f.menu("New Light Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 512, 0);
		f.menu("Select Mode");

		// In the default autoselect kind, Select All takes the two sectors but not the light
		// placed at (0, 512).
		f.menu("Select All");
		assertEquals(2, f.map().getNumSelections());
		assertTrue(sector(0).isSelected && sector(1).isSelected);
		assertTrue(f.item("Create Stairs").isEnabled());
		// Inverting a full selection leaves nothing selected, and Copy is then disabled.
		f.menu("Invert Selection");
		assertEquals(0, f.map().getNumSelections());
		assertFalse(f.item("Copy").isEnabled());
		f.menu("Invert Selection");
		assertEquals(2, f.map().getNumSelections());

		// Switching the autoselect kind makes Select All take the single light instead.
		f.menu("Autoselect Lights");
		f.menu("Select All");
		assertEquals(1, f.map().getNumSelections());
		assertSame(f.map().lights.get(0), f.map().getLastSelection());

		// only what lies in the clip
		EditorFixture.click(f.top, EditorFixture.LEFT, -448, 64, 0);
		// The click at (-448, 64) selects the left sector. Shrinking the clip around it then
		// limits Select All to that sector alone.
		f.menu("Shrinkwrap Clip");
		f.menu("Autoselect Sects");
		f.menu("Select All");
		assertEquals(1, f.map().getNumSelections());
		assertSame(sector(0), f.map().getLastSelection());
	}

	@Test
	void pasteAddsACopyOneGridStepAway() {
		f.drawSector(0, 0, 128, 0, 128, 128, 0, 128);
		EditorFixture.click(f.top, EditorFixture.LEFT, 64, 64, 0);
		// The floor is changed before copying, so the pasted copy must carry the height 32.
		EditorFixture.enter(f.panel._sectorPanel._floorField, "32");
		f.menu("Copy");
		f.menu("Paste");
		assertEquals(2, f.map().sectors.size());
		Map.Sector copy = sector(1);
		assertSame(copy, f.map().getLastSelection());
		assertEquals(32, copy.floorHeight);
		HashSet<String> corners = new HashSet<>();
		for (Map.Vertex v : copy.s_vertexes)
			corners.add(v.x + "," + v.y);
		// Each corner moved by 64 in x and y: (0, 0) became (64, 64) and (128, 128) became (192,
		// 192).
		assertEquals(new HashSet<>(Arrays.asList("64,64", "192,64", "192,192", "64,192")), corners);
		assertFalse(f.item("Paste").isEnabled());

		f.menu("New Light Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 512, 512, 0);
		f.menu("Select Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 512, 512, 0);
		f.menu("Cut");
		assertEquals(0, f.map().lights.size());
		f.menu("Paste");
		Map.LightSource l = (Map.LightSource) f.map().lights.get(0);
		// The light pasted from (512, 512) lands at (576, 576), the same 64 step, and keeps the
		// intensity 256 of a new light.
		assertEquals(new Point3D(576, 576, 0), l.pos);
		assertEquals(256, l.intensity);

		// a line cannot stand alone: nothing is added and the clipboard stays
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 32, 0);
		// The click at (0, 32) selected the left edge of the first square.
		int lines = f.map().lines.size();
		f.menu("Copy");
		f.menu("Paste");
		assertEquals(lines, f.map().lines.size());
		assertEquals(2, f.map().sectors.size());
		assertTrue(f.item("Paste").isEnabled());
	}

	/**
	 * One sector with three distinct corners, and nothing left over in the map: exactly three
	 * lines and three vertexes.
	 */
	void assertTriangle() {
		assertEquals(1, f.map().sectors.size());
		assertEquals(3, new HashSet<>(Arrays.asList(sector(0).s_vertexes)).size());
		assertEquals(3, sector(0).s_vertexes.length);
		assertEquals(3, f.map().lines.size());
		assertEquals(3, f.map().vertexes.size());
	}

	@Test
	void mergeVertsAndCutOfALineLeaveATriangle() {
		f.drawSector(0, 0, 128, 0, 128, 128, 0, 128);
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 0, 0);
		EditorFixture.drag(f.top, EditorFixture.MIDDLE, new int[] { 0, 0, 0 }, new int[] { 128, 0, 0 });
		// Dragging corner (0, 0) onto (128, 0) makes two vertexes coincide; merging them turns the
		// square into a triangle.
		f.menu("Merge Verts");
		assertTriangle();

		// three corners dragged onto one spot merge into one
		f.menu("New");
		// Five corners. (0, 0) and (192, 64) are both dragged onto (128, 0), so three vertexes
		// share one spot before the merge.
		f.drawSector(0, 0, 128, 0, 192, 64, 128, 128, 0, 128);
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 0, 0);
		EditorFixture.drag(f.top, EditorFixture.MIDDLE, new int[] { 0, 0, 0 }, new int[] { 128, 0, 0 });
		EditorFixture.click(f.top, EditorFixture.LEFT, 192, 64, 0);
		EditorFixture.drag(f.top, EditorFixture.MIDDLE, new int[] { 192, 64, 0 }, new int[] { 128, 0, 0 });
		f.menu("Merge Verts");
		assertTriangle();

		f.menu("New");
		f.drawSector(0, 0, 128, 0, 128, 128, 0, 128);
		// (64, 0) lies on the bottom line, so Cut removes that line and the square must close up
		// into a triangle.
		EditorFixture.click(f.top, EditorFixture.LEFT, 64, 0, 0);
		f.menu("Cut");
		assertTriangle();
	}

	@Test
	void flipLinesOfALineASectorAndAVertex() {
		f.drawSector(0, 0, 128, 0, 128, 128, 0, 128);
		Map.Line bottom = null;
		// The bottom line is the one with both ends at y = 0.
		for (Object o : f.map().lines)
			if (((Map.Line) o).verts[0].y == 0 && ((Map.Line) o).verts[1].y == 0)
				bottom = (Map.Line) o;
		Map.Vertex end = bottom.verts[1];
		EditorFixture.click(f.top, EditorFixture.LEFT, 64, 0, 0);
		f.menu("Flip Line(s)");
		// Flipping swaps the line's ends and moves its only side from front to back.
		assertSame(end, bottom.verts[0]);
		assertNull(bottom.line_sides[0]);
		assertNotNull(bottom.line_sides[1]);

		// a sector flips all its lines: the bottom line back, the others over
		EditorFixture.click(f.top, EditorFixture.LEFT, 64, 64, 0);
		// A selected sector flips all four of its lines. This turns the bottom line back to front,
		// so it is the only line with a front side.
		f.menu("Flip Line(s)");
		for (Object o : f.map().lines)
			assertEquals(o == bottom, ((Map.Line) o).line_sides[0] != null);

		// a vertex flips the two lines that meet at it
		EditorFixture.click(f.top, EditorFixture.LEFT, 128, 128, 0);
		// Corner (128, 128) joins the right and top lines. Flipping both back gives three lines
		// with a front side: bottom, right and top.
		f.menu("Flip Line(s)");
		int front = 0;
		for (Object o : f.map().lines)
			front += ((Map.Line) o).line_sides[0] != null ? 1 : 0;
		assertEquals(3, front);
	}

	@Test
	void createStairsStepsTheSelectedSectors() {
		f.drawSector(0, 0, 128, 0, 128, 128, 0, 128);
		f.drawSector(128, 0, 256, 0, 256, 128, 128, 128);
		f.drawSector(256, 0, 384, 0, 384, 128, 256, 128);
		// The third sector's floor is raised to 96 while the others stay at 0.
		sector(2).setFloorHeight(96, false);
		f.menu("Select All");
		f.menuLater("Create Stairs");
		Window d = EditorFixture.window("Create Stairs");
		// unedited, the stairs climb from the first sector to the last one's level in equal steps
		EditorFixture.click(d, "Apply");
		// 96 spread over three sectors gives steps of 32, so the floors become 0, 32 and 64.
		for (int i = 0; i < 3; i++)
			assertEquals(32 * i, sector(i).floorHeight);
		// an end level typed in is reached in as many steps as there are sectors
		EditorFixture.enter((JTextField) ((JDialog) d).getContentPane().getComponent(6), "192");
		// Component 6 of the dialog is the end-level field. With 192 over three sectors the step
		// is 64, so the floors become 0, 64 and 128.
		EditorFixture.click(d, "Apply");
		for (int i = 0; i < 3; i++)
			assertEquals(64 * i, sector(i).floorHeight);
		// The dialog's first combo. Choosing 16 gives floors 0, 16 and 32, while every ceiling
		// stays at 256.
		JComboBox floor = EditorFixture.find(d, JComboBox.class, null);
		EditorFixture.run(() -> floor.setSelectedItem(Integer.valueOf(16)));
		EditorFixture.click(d, "Apply");
		for (int i = 0; i < 3; i++) {
			assertEquals(16 * i, sector(i).floorHeight);
			assertEquals(256, sector(i).ceilingHeight);
		}
		EditorFixture.click(d, "Cancel");
		// Cancel must close the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	void clearEmptiesTheMapAndCutRemovesTheElement() {
		f.drawSector(0, 0, 128, 0, 128, 128, 0, 128);
		EditorFixture.click(f.top, EditorFixture.LEFT, 64, 64, 0);
		f.menu("Cut");
		assertEquals(0, f.map().sectors.size());
		assertEquals(0, f.map().lines.size());
		// Cut removes the sector with all its lines and fills the clipboard, so Paste becomes
		// enabled.
		assertTrue(f.item("Paste").isEnabled());

		f.drawSector(0, 0, 128, 0, 128, 128, 0, 128);
		f.menu("New Light Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 512, 512, 0);
		// Clear removes every sector, line, vertex and light together.
		f.menu("Clear");
		assertEquals(0, f.map().sectors.size());
		assertEquals(0, f.map().lines.size());
		assertEquals(0, f.map().vertexes.size());
		assertEquals(0, f.map().lights.size());
	}
}
