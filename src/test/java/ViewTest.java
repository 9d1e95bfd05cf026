/*
 * Checks the top view and the two side views (xz, yz) by sending clicks, drags and keys at map
 * coordinates, then reading the map's sectors, lights, selection and clip. It also checks the grid
 * size and zoom, as read from the views and the info bar. Points are snapped to a grid that starts
 * at 64, which the expected numbers below depend on. info() reaches an info-bar text field by
 * walking the editor's "_vc" and "_infoBar" fields by name.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The three views with their controllers, the modes, the grid and the View menu. */
class ViewTest extends EditorCase {
	JTextField info(String field) {
		return (JTextField) EditorFixture.get(EditorFixture.get(EditorFixture.get(f.editor, "_vc"), "_infoBar"), field);
	}

	@Test
	void startShowsTheThreeViewsAndTheEditPanel() {
		for (View2d v : new View2d[] { f.top, f.xz, f.yz }) {
			assertTrue(v.getScrollPane().getWidth() > 100, v.toString());
			assertTrue(v.getScrollPane().getHeight() > 100, v.toString());
		}
		assertTrue(f.panel.isShowing());
	}

	@Test
	void newSectorModeClosesOnTheFirstPointOrARightClick() {
		f.menu("New Sector Mode");
		// With snapping, (10, -10) lands on (0, 0) and (130, 0) on (128, 0); after these clicks
		// and the right click no sector exists.
		EditorFixture.click(f.top, EditorFixture.LEFT, 10, -10, 0);
		EditorFixture.click(f.top, EditorFixture.LEFT, 130, 0, 0);
		EditorFixture.click(f.top, EditorFixture.RIGHT, 0, 0, 0);
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 0, 0);
		assertEquals(0, f.map().sectors.size());
		// (120, 120) snaps to (128, 128); with three points the right click closes a triangle.
		EditorFixture.click(f.top, EditorFixture.LEFT, 120, 120, 0);
		EditorFixture.click(f.top, EditorFixture.RIGHT, 0, 0, 0);
		assertEquals(1, f.map().sectors.size());
		assertEquals(3, sector(0).s_vertexes.length);
		assertTrue(f.map().vertexes.contains(new Map.Vertex(128, 128)));
		assertEquals(0, f.map().numPtsInProg);

		EditorFixture.click(f.top, EditorFixture.LEFT, 512, 512, 0);
		EditorFixture.click(f.top, EditorFixture.LEFT, 640, 512, 0);
		// A middle click drops the two points in progress and makes no sector.
		EditorFixture.click(f.top, EditorFixture.MIDDLE, 640, 640, 0);
		assertEquals(0, f.map().numPtsInProg);
		assertEquals(1, f.map().sectors.size());

		// a sector over a line that already has two sides is refused, and leaves no side behind
		f.menu("New");
		f.twoSectors();
		f.drawSector(0, 0, -128, 0, -128, 128, 0, 128);
		assertEquals(2, f.map().sectors.size());
		for (Object o : f.map().lines)
			for (Map.Side s : ((Map.Line) o).line_sides)
				assertTrue(s == null || f.map().sectors.contains(s.sect));
	}

	@Test
	void newLightModeAddsOneWhiteLightPerSpotInTopAndSideViews() {
		f.menu("New Light Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 250, 260, 0);
		// Both clicks snap to (256, 256), so they give one light, not two.
		EditorFixture.click(f.top, EditorFixture.LEFT, 256, 256, 0);
		assertEquals(1, f.map().lights.size());
		Map.LightSource l = (Map.LightSource) f.map().lights.get(0);
		assertEquals(new Point3D(256, 256, 0), l.pos);
		assertEquals("255/255/255 256", l.r + "/" + l.g + "/" + l.b + " " + l.intensity);
		// In the xz view a click sets x and z, and y stays 0.
		EditorFixture.click(f.xz, EditorFixture.LEFT, 512, 0, 128);
		assertEquals(new Point3D(512, 0, 128), ((Map.LightSource) f.map().lights.get(1)).pos);
	}

	@Test
	void clicksSelectByKindAndRubberBandsSelectTheAutoselectKind() {
		f.twoSectors();
		f.menu("New Light Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 512, 512, 0);
		f.menu("Select Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 512, 512, 0);
		assertTrue(f.map().getLastSelection() instanceof Map.LightSource);
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 0, 0);
		assertTrue(f.map().getLastSelection() instanceof Map.Vertex);
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 64, 0);
		assertTrue(f.map().getLastSelection() instanceof Map.Line);
		EditorFixture.click(f.top, EditorFixture.LEFT, -64, 64, 0);
		// Shift adds a sector to the selection and Ctrl takes one away; a click on empty space
		// clears everything.
		EditorFixture.click(f.top, EditorFixture.LEFT | InputEvent.SHIFT_MASK, 64, 64, 0);
		assertEquals(2, f.map().getNumSelections());
		EditorFixture.click(f.top, EditorFixture.LEFT | InputEvent.CTRL_MASK, 64, 64, 0);
		assertEquals(1, f.map().getNumSelections());
		assertSame(sector(0), f.map().getLastSelection());
		EditorFixture.click(f.top, EditorFixture.LEFT, 1024, -1024, 0);
		assertEquals(0, f.map().getNumSelections());

		// A rubber band over both sectors selects two items; after Autoselect Lights the same
		// gesture picks the light.
		EditorFixture.drag(f.top, EditorFixture.LEFT, new int[] { -256, -64, 0 }, new int[] { 256, 192, 0 });
		assertEquals(2, f.map().getNumSelections());
		f.menu("Autoselect Lights");
		EditorFixture.drag(f.top, EditorFixture.LEFT, new int[] { 448, 448, 0 }, new int[] { 576, 576, 0 });
		assertSame(f.map().lights.get(0), f.map().getLastSelection());

		f.menu("Autoselect Sects");
		EditorFixture.click(f.top, EditorFixture.LEFT, 1024, -1024, 0);
		// In the xz view the band spans x from -256 to -64, which covers only the left sector.
		EditorFixture.drag(f.xz, EditorFixture.LEFT, new int[] { -256, 0, -64 }, new int[] { -64, 0, 128 });
		assertEquals(1, f.map().getNumSelections());
		assertSame(sector(0), f.map().getLastSelection());
	}

	@Test
	void middleDragMovesInTheTopViewAndChangesHeightsInASideView() {
		f.drawSector(0, 0, 128, 0, 128, 128, 0, 128);
		EditorFixture.click(f.top, EditorFixture.LEFT, 64, 64, 0);
		// The drag moves by (126, -4), which snaps to (128, 0), so the square moves to x = 128.
		EditorFixture.drag(f.top, EditorFixture.MIDDLE, new int[] { 64, 64, 0 }, new int[] { 190, 60, 0 });
		assertEquals(new Rectangle(128, 0, 128, 128), sector(0).getSubclassBounds());

		// A plain middle drag in a side view raises floor and ceiling together by 64, from 0 and
		// 256 to 64 and 320.
		EditorFixture.drag(f.xz, EditorFixture.MIDDLE, new int[] { 192, 0, 100 }, new int[] { 192, 0, 164 });
		assertEquals(64, sector(0).floorHeight);
		assertEquals(320, sector(0).ceilingHeight);
		// With Ctrl only the floor moves, and with Shift only the ceiling moves, in either side
		// view.
		EditorFixture.drag(f.xz, EditorFixture.MIDDLE | InputEvent.CTRL_MASK, new int[] { 192, 0, 100 }, new int[] { 192, 0, 164 });
		assertEquals(128, sector(0).floorHeight);
		assertEquals(320, sector(0).ceilingHeight);
		EditorFixture.drag(f.yz, EditorFixture.MIDDLE | InputEvent.SHIFT_MASK, new int[] { 0, 64, 100 }, new int[] { 0, 64, 164 });
		assertEquals(128, sector(0).floorHeight);
		assertEquals(384, sector(0).ceilingHeight);
	}

	@Test
	void clipModeShrinkwrapAndExpandClip() {
		f.twoSectors();
		EditorFixture.click(f.top, EditorFixture.LEFT, -64, 64, 0);
		f.menu("Clip Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 64, -256, 0);
		// The two corners (64, -256) and (512, 256) give a clip that is 448 wide and 512 high.
		EditorFixture.click(f.top, EditorFixture.RIGHT, 512, 256, 0);
		assertEquals(new Rectangle(64, -256, 448, 512), f.map()._clip);
		assertEquals(0, f.map().getNumSelections());

		f.menu("Select Mode");
		f.menu("Expand Clip");
		assertEquals(f.map().getMapRect(), f.map()._clip);
		EditorFixture.click(f.top, EditorFixture.LEFT, 64, 64, 0);
		// Shrinkwrap fits the selected 0 to 128 square with 16 more on each side: (-16, -16, 160,
		// 160).
		f.menu("Shrinkwrap Clip");
		assertEquals(new Rectangle(-16, -16, 160, 160), f.map()._clip);
	}

	@Test
	void gridSizeAndSnapFromMenuAndKeysShowInTheInfoBar() {
		JTextField grid = info("_gridSizeField");
		// "(S)" marks snapping on; the menu and the ']' key double the grid size, and the '[' key
		// halves it.
		assertEquals("64 (S)", grid.getText());
		f.menu("Grid Larger");
		assertEquals("128 (S)", grid.getText());
		EditorFixture.key(f.top, KeyEvent.VK_OPEN_BRACKET, '[');
		EditorFixture.key(f.top, KeyEvent.VK_OPEN_BRACKET, '[');
		assertEquals("32 (S)", grid.getText());
		EditorFixture.key(f.top, KeyEvent.VK_CLOSE_BRACKET, ']');
		assertEquals("64 (S)", grid.getText());
		f.menu("Snap to Grid");
		assertEquals("64", grid.getText());
		assertFalse(info("_snappedField").isEnabled());

		// From 64, five halvings stop at 16, and twelve doublings from there stop at 4096, so the
		// grid size has both a floor and a ceiling.
		for (int i = 0; i < 5; i++)
			f.menu("Grid Smaller");
		assertEquals(16, ((ViewControl) EditorFixture.get(f.editor, "_vc")).getGridSize());
		for (int i = 0; i < 12; i++)
			f.menu("Grid Larger");
		assertEquals(4096, ((ViewControl) EditorFixture.get(f.editor, "_vc")).getGridSize());
	}

	@Test
	void viewMenuZoomsCentersAndShowsGrid() {
		JTextField zoom = info("_zoomField");
		f.menu("Zoom In");
		// One Zoom In gives 60 %, twenty more stop at 200 %, and thirty Zoom Outs stop at 10 %.
		assertEquals(0.6f, f.top.getZoom(), 0.001);
		assertEquals("60 %", zoom.getText());
		for (int i = 0; i < 20; i++)
			f.menu("Zoom In");
		assertEquals("200 %", zoom.getText());
		for (int i = 0; i < 30; i++)
			f.menu("Zoom Out");
		assertEquals(0.1f, f.top.getZoom(), 0.001);
		for (int i = 0; i < 4; i++)
			f.menu("Zoom In");

		f.drawSector(3072, 3072, 3200, 3072, 3200, 3200, 3072, 3200);
		EditorFixture.click(f.top, EditorFixture.LEFT, 3136, 3136, 0);
		int[] p = EditorFixture.toScreen(f.top, 3136, 3136, 0);
		// The new sector at 3072 lies outside the zoomed visible area until Center View scrolls to
		// it.
		assertFalse(f.top.getVisibleRect().contains(p[0], p[1]));
		f.menu("Center View");
		assertTrue(f.top.getVisibleRect().contains(p[0], p[1]));

		f.menu("Show Grid");
		// Show Grid turns the grid off and disables the grid-over item.
		assertFalse(f.top._showGridItem.isSelected());
		assertFalse(f.top._gridOverItem.isEnabled());
	}
}
