/*
 * Tests the Script Editor, Texture Checker and About dialogs on an editor that EditorCase provides
 * as f. Each test opens a dialog from the menu, finds its parts by title or class, clicks buttons
 * and writes table cells, then checks the map model behind them. Cell edits go through
 * JTable.setValueAt, so refused input shows up as an unchanged model value.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Tools > Scripts, Tools > Texture Check and Help > About. */
class ToolsTest extends EditorCase {
	@Test
	void scriptEditorEditsScriptsCommandsAndMessages() {
		f.twoSectors();
		EditorFixture.click(f.top, EditorFixture.LEFT, 0, 64, 0);
		Map.Line line = (Map.Line) f.map().getLastSelection();
		// Ticking the special check on the selected line gives it a script, which is why one Add
		// makes two scripts.
		EditorFixture.run(() -> f.panel._linePanel._specialPanel._specialCheck.doClick());
		f.menu("Scripts");
		Window w = EditorFixture.window("Script Editor");
		ScriptEditor se = EditorFixture.find(w, ScriptEditor.class, null);
		Container scripts = EditorFixture.find(se, ScriptButtons.class, null);
		Container cmds = EditorFixture.find(se, CommandButtons.class, null);
		Container msgs = EditorFixture.find(se, MessageButtons.class, null);

		EditorFixture.click(scripts, "Add");
		assertEquals(2, f.map().scripts.size());
		assertEquals(2, se._scriptTable.getRowCount());
		EditorFixture.run(() -> se._scriptTable.setValueAt("5", 0, 0));
		// The non-number "five" must be refused, so the script keeps the number 5.
		EditorFixture.run(() -> se._scriptTable.setValueAt("five", 0, 0));
		assertEquals(5, line._script.num);
		// Row 1 is the script just added, so removing it leaves only the line's script.
		select(se._scriptTable, 1);
		EditorFixture.click(scripts, "Remove");
		assertEquals(1, f.map().scripts.size());

		select(se._scriptTable, 0);
		EditorFixture.click(cmds, "Insert");
		// Insert then Append gives two commands; row 1 is then turned into a Wait of 1500.
		EditorFixture.click(cmds, "Append");
		EditorFixture.run(() -> se._cmdTable.setValueAt("Wait", 1, 1));
		EditorFixture.run(() -> se._cmdTable.setValueAt("1500", 1, 2));
		// 99999 is not taken, so the Wait value stays 1500.
		EditorFixture.run(() -> se._cmdTable.setValueAt("99999", 1, 2));
		Script.Command wait = (Script.Command) line._script.cmds.get(1);
		assertEquals(Script.Command.WAIT, wait.type);
		assertEquals(1500, wait.values[0]);
		select(se._cmdTable, 1);
		// Up and then Down move the Wait to row 0 and back to row 1 while keeping the same object.
		EditorFixture.click(cmds, "Up");
		assertSame(wait, line._script.cmds.get(0));
		EditorFixture.click(cmds, "Down");
		assertSame(wait, line._script.cmds.get(1));
		// hovering a value of the second row shows that command's value name
		Rectangle cell = se._cmdTable.getCellRect(1, 2, true);
		assertEquals("milliseconds", se._cmdTable.getToolTipText(
				new MouseEvent(se._cmdTable, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 2, cell.y, 0, false)));
		// the selection follows the moved command
		EditorFixture.click(cmds, "Insert");
		assertEquals(3, line._script.cmds.size());
		// Insert at selected row 1 pushes the Wait to index 2, so the following Remove hits the
		// Wait only if the selection moved with it.
		assertSame(wait, line._script.cmds.get(2));
		EditorFixture.click(cmds, "Remove");
		assertFalse(line._script.cmds.contains(wait));

		EditorFixture.click(msgs, "Add");
		EditorFixture.click(msgs, "Add");
		EditorFixture.run(() -> se._msgTable.setValueAt("Hello", 1, 1));
		assertEquals("Hello", line._script.msgs.get(1));
		// Removing message 0 shifts "Hello" from index 1 to index 0.
		select(se._msgTable, 0);
		EditorFixture.click(msgs, "Remove");
		assertEquals(1, line._script.msgs.size());
		assertEquals("Hello", line._script.msgs.get(0));
		EditorFixture.run(() -> w.dispose());
	}

	/**
	 * Selects one table row on the event thread, as a user click would.
	 */
	static void select(JTable t, int row) {
		EditorFixture.run(() -> t.setRowSelectionInterval(row, row));
	}

	@Test
	void textureCheckListsSelectsAppliesDefaultsAndCancelCloses() {
		f.twoSectors();
		EditorFixture.click(f.top, EditorFixture.LEFT, -128, 64, 0);
		// Flipping the outer line at x = -128 leaves its single side as the back side, which
		// produces the "Back Main" row found below.
		f.menu("Flip Line(s)");
		EditPanel.MapPanel mp = f.panel._mapPanel;
		// A click on empty space clears the selection before the map's default textures are
		// picked.
		EditorFixture.click(f.top, EditorFixture.LEFT, 1024, 1024, 0);
		EditorFixture.run(() -> {
			mp._defaultFloorTexCombo.setSelectedItem("wood");
			mp._defaultCeilingTexCombo.setSelectedItem("metal");
			mp._defaultWallTexCombo.setSelectedItem("stone");
		});

		f.menu("Texture Check");
		Window w = EditorFixture.window("Texture Checker");
		JTable table = EditorFixture.find(w, JTable.class, null);
		// Ok runs the check and fills the table.
		EditorFixture.click(w, "Ok");
		// both sectors lack floor and ceiling; each of the six outer lines lacks its main texture
		assertEquals(10, table.getRowCount());
		int back = -1;
		for (int r = 0; r < table.getRowCount(); r++)
			if ("Back Main".equals(table.getValueAt(r, 1)))
				back = r;
		select(table, back);
		assertTrue(f.map().getLastSelection() instanceof Map.Line);
		// Choosing a back-side row selects its line and switches the line panel to tab index 1.
		assertEquals(1, f.panel._linePanel._lineTabbed.getSelectedIndex());
		select(table, 0);
		assertSame(f.map().sectors.get(0), f.map().getLastSelection());

		// Apply Defaults fills the missing textures from the chosen defaults, so a second check
		// finds no rows and clears the selection.
		EditorFixture.click(w, "Apply Defaults");
		assertEquals(TextureManager.findTexture("wood"),
				((Map.Sector) f.map().sectors.get(0)).getTexIndex(Map.Sector.FLOOR_TEX));
		EditorFixture.click(w, "Ok");
		assertEquals(0, table.getRowCount());
		assertEquals(0, f.map().getNumSelections());
		EditorFixture.click(w, "Cancel");
		assertFalse(w.isShowing());
	}

	@Test
	void aboutOpensAndOkCloses() {
		f.menu("About");
		Window w = EditorFixture.window("About DG Editor");
		EditorFixture.click(w, "Ok");
		assertFalse(w.isShowing());
	}
}
