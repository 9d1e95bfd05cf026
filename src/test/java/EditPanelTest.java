/*
 * Checks each card of the edit panel by selecting the matching element and driving that card's
 * widgets on the Swing thread, as a user would. The results are then read back from the map, the
 * panel, the saved config file, or an exported and reimported map.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

/** The right-hand edit panel, for the map, a sector, a line and a light. */
class EditPanelTest extends EditorCase {
	@Test
	void mapPanelRenamesResizesAndStoresDefaults() throws Exception {
		EditPanel.MapPanel p = f.panel._mapPanel;
		assertTrue(p.isShowing());
		// With nothing selected, the map card shows and a new map is named "Untitled".
		assertEquals("Untitled", p._nameField.getText());
		EditorFixture.run(() -> {
			p._nameField.setText("castle");
			// A key release alone must rename the map; no Enter is pressed.
			p._nameField.dispatchEvent(new KeyEvent(p._nameField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e'));
		});
		assertEquals("castle", f.map().name);
		f.menuLater("Save");
		JFileChooser chooser = EditorFixture.find(EditorFixture.window("Save"), JFileChooser.class, null);
		// The Save dialog proposes the map name with the extension ".jsf".
		assertEquals("castle.jsf", chooser.getSelectedFile().getName());
		EditorFixture.run(() -> chooser.cancelSelection());

		EditorFixture.enter(p._mapWidthField, "4096");
		assertEquals(4096, f.map().getMapSize().width);
		assertEquals(4096, f.top.getMapSliceSize().width);
		// "12x" is not a number, so the height stays 8192 and the field is rewritten with the
		// stored value.
		EditorFixture.enter(p._mapHeightField, "12x");
		assertEquals(8192, f.map().getMapSize().height);
		assertEquals("8192", p._mapHeightField.getText());

		// A default texture chosen here is stored in the map and written under its key in the
		// temporary home's config.props.
		EditorFixture.run(() -> p._defaultWallTexCombo.setSelectedItem("stone"));
		assertEquals(TextureManager.findTexture("stone"), f.map().getDefaultTex(Map.DEF_WALL_TEX));
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(new File(EditorFixture.HOME, ".sdl_dg_editor/config.props"))) {
			props.load(in);
		}
		assertEquals("stone", props.getProperty(Editor.DEFAULT_WALL_TEX));
	}

	@Test
	void sectorPanelEditsEverySelectedSector() {
		f.twoSectors();
		EditorFixture.click(f.top, EditorFixture.LEFT, -64, 64, 0);
		// Shift adds the second sector to the selection, and the panel shows the last one
		// selected, at index 1.
		EditorFixture.click(f.top, EditorFixture.LEFT | InputEvent.SHIFT_MASK, 64, 64, 0);
		EditPanel.SectorPanel p = f.panel._sectorPanel;
		assertTrue(p.isShowing());
		assertSame(f.map().sectors.get(1), p._sect);
		assertEquals("0", p._floorField.getText());
		assertEquals("256", p._ceilField.getText());

		// Both the height edits and the texture choice must reach both selected sectors.
		EditorFixture.enter(p._floorField, "32");
		EditorFixture.enter(p._ceilField, "200");
		EditorFixture.run(() -> p._floorTexCombo.setSelectedItem("wood"));
		for (Object o : f.map().sectors) {
			Map.Sector s = (Map.Sector) o;
			assertEquals(32, s.floorHeight);
			assertEquals(200, s.ceilingHeight);
			assertEquals(TextureManager.findTexture("wood"), s.getTexIndex(Map.Sector.FLOOR_TEX));
		}

		EditPanel.SectorPanel.SpecialPanel sp = p._specialPanel;
		// The special's fields stay disabled until the special check is set.
		assertFalse(sp._travelField.isEnabled());
		EditorFixture.run(() -> sp._specialCheck.doClick());
		assertTrue(sp._travelField.isEnabled());
		// Travel 96 reaches both sectors, whose new special is a door.
		EditorFixture.enter(sp._travelField, "96");
		for (Object o : f.map().sectors) {
			assertTrue(((Map.Sector) o).isDoor());
			assertEquals(96, ((Map.Sector) o)._special._travel);
		}
		// Unchecking removes the special from every selected sector and from the map's list.
		EditorFixture.run(() -> sp._specialCheck.doClick());
		assertNull(((Map.Sector) f.map().sectors.get(0))._special);
		assertEquals(0, f.map().sectSpecials.size());
	}

	@Test
	void specialTypeSoundAndDelayReachEverySelectedSector() throws Exception {
		f.twoSectors();
		f.menu("Select All");
		EditPanel.SectorPanel.SpecialPanel sp = f.panel._sectorPanel._specialPanel;
		EditorFixture.run(() -> sp._specialCheck.doClick());
		// Lift type, sound and delay are set for both selected sectors, then checked in memory and
		// after export and reimport.
		EditorFixture.run(() -> sp._specialCombo.setSelectedIndex(Map.SectSpecial.SECT_LIFT));
		EditorFixture.run(() -> sp._soundCombo.setSelectedIndex(Map.SectSpecial.SND_HEAVY_STONE));
		EditorFixture.enter(sp._delayField, "7");
		File zon = File.createTempFile("lift", ".zon");
		f.map().exportMap(zon.getPath());
		for (Map m : new Map[] { f.map(), Map.importMap(zon.getPath()) })
			for (Object o : m.sectors) {
				Map.Sector s = (Map.Sector) o;
				assertTrue(s.isLift());
				assertEquals(Map.SectSpecial.SND_HEAVY_STONE, s._special._sound);
				assertEquals(7, s._special._delay);
			}
	}

	@Test
	void linePanelEditsSidesScriptAndFlags() {
		f.twoSectors();
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 64, 0);
		Map.Line line = (Map.Line) f.map().getLastSelection();
		EditPanel.LinePanel p = f.panel._linePanel;
		assertTrue(p.isShowing());
		// The shared line has a back side, so the back tab's combos are enabled.
		assertTrue(p._sidePanels[1]._texCombos[Map.Side.MAIN_INDEX].isEnabled());

		// Choosing the back tab records side 1 in the map's preferredLineSide.
		EditorFixture.run(() -> p._lineTabbed.setSelectedIndex(1));
		assertEquals(1, f.map().preferredLineSide);
		// Only the back side's lower texture changes; the front side's stays at index 0.
		EditorFixture.run(() -> p._sidePanels[1]._texCombos[Map.Side.LOWER_INDEX].setSelectedItem("brick"));
		assertEquals(TextureManager.findTexture("brick"), line.line_sides[1].getTexture(Map.Side.LOWER_INDEX));
		assertEquals(0, line.line_sides[0].getTexture(Map.Side.LOWER_INDEX));

		EditPanel.LinePanel.SpecialPanel sp = p._specialPanel;
		EditorFixture.run(() -> sp._specialCheck.doClick());
		EditorFixture.enter(sp._targetField, "7");
		assertEquals(7, line._script.num);
		EditorFixture.run(() -> sp._checks[3].doClick());
		// The new script starts with flag bits 0 to 5 set (63). Clicking check 3 clears bit 3 (8),
		// leaving 55.
		assertEquals(63 & ~8, line.trigger_flags);

		// an outer line has no back side: its tab shows disabled
		EditorFixture.click(f.top, EditorFixture.LEFT, -128, 64, 0);
		// The outer line keeps the back tab selected through preferredLineSide, but shows it
		// disabled. It has no script, so the special check is off.
		assertEquals(1, p._lineTabbed.getSelectedIndex());
		assertFalse(p._sidePanels[1]._texCombos[Map.Side.MAIN_INDEX].isEnabled());
		assertTrue(p._sidePanels[0]._texCombos[Map.Side.MAIN_INDEX].isEnabled());
		assertFalse(sp._specialCheck.isSelected());
	}

	@Test
	void lightPanelEditsColourAndIntensity() {
		f.menu("New Light Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 256, 256, 0);
		f.menu("Select Mode");
		EditorFixture.click(f.top, EditorFixture.LEFT, 256, 256, 0);
		Map.LightSource l = (Map.LightSource) f.map().lights.get(0);
		EditPanel.LightPanel p = f.panel._lightPanel;
		assertTrue(p.isShowing());
		assertEquals("256", p._intensityField.getText());
		assertEquals("255", p._multiSlider._fields[1].getText());

		// A slider move sets the light's red channel and recolours the button at once.
		EditorFixture.run(() -> p._multiSlider.setValueAt(0, 100));
		assertEquals(100, l.r);
		assertEquals(new Color(100, 255, 255), p._colorButton.getBackground());

		EditorFixture.enter(p._intensityField, "5000");
		// 5000 is clamped to 4096, and the field shows the clamped value.
		assertEquals(4096, l.intensity);
		assertEquals("4096", p._intensityField.getText());
		EditorFixture.enter(p._intensityField, "lots");
		// Text that is not a number leaves the intensity unchanged.
		assertEquals(4096, l.intensity);

		// Clicked later because the colour chooser is modal and would block a synchronous call.
		javax.swing.SwingUtilities.invokeLater(() -> p._colorButton.doClick(0));
		Window w = EditorFixture.window("Choose Light Source Color");
		JColorChooser chooser = EditorFixture.find(w, JColorChooser.class, null);
		EditorFixture.run(() -> chooser.setColor(new Color(10, 20, 30)));
		EditorFixture.click(w, "OK");
		assertEquals(new Color(10, 20, 30), new Color(l.r, l.g, l.b));
		// The chooser's green of 20 also reaches the green slider.
		assertEquals(20, p._multiSlider.getValueAt(1));
	}
}
