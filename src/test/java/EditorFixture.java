import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts a real Editor, joined as Editor.main joins it, and drives it the way a user's menu
 * clicks, mouse events and keys arrive. user.home is a temp dir holding .sdl_dg_editor/config.props.
 */
class EditorFixture {
	static final File HOME;
	static {
		try {
			HOME = Files.createTempDirectory("editor-home").toFile();
			File dir = new File(HOME, ".sdl_dg_editor");
			dir.mkdirs();
			new File(dir, "config.props").createNewFile();
			System.setProperty("user.home", HOME.getPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	final Editor editor;
	final View2dTop top;
	final View2dSide xz, yz;
	final EditPanel panel;

	EditorFixture() {
		// every editor starts without saved default textures
		((java.util.Properties) get(Editor.class, "_props")).clear();
		editor = call(() -> {
			Editor e = new Editor();
			e.setVisible(true);
			return e;
		});
		top = (View2dTop) get(editor, "_view");
		View2dSide[] sides = (View2dSide[]) get(editor, "_side_views");
		xz = sides[0];
		yz = sides[1];
		panel = (EditPanel) get(editor, "_editPanel");
	}

	Map map() {
		return editor.getMap();
	}

	void close() {
		run(() -> editor.dispose());
	}

	static void run(Runnable r) {
		call(() -> {
			r.run();
			return null;
		});
	}

	static <T> T call(Callable<T> c) {
		AtomicReference<T> res = new AtomicReference<>();
		AtomicReference<Throwable> err = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					res.set(c.call());
				} catch (Throwable t) {
					err.set(t);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (err.get() != null)
			throw new RuntimeException(err.get());
		return res.get();
	}

	/** A field of an object, or a static field when o is a class. */
	static Object get(Object o, String name) {
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** The menu item whose text starts with the given text, searched through all menus. */
	JMenuItem item(String text) {
		for (int i = 0; i < editor.getJMenuBar().getMenuCount(); i++) {
			JMenuItem it = find(editor.getJMenuBar().getMenu(i), text);
			if (it != null)
				return it;
		}
		throw new IllegalArgumentException(text);
	}

	private static JMenuItem find(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				JMenuItem it = find((JMenu) c, text);
				if (it != null)
					return it;
			} else if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(text))
				return (JMenuItem) c;
		}
		return null;
	}

	void menu(String text) {
		JMenuItem it = item(text);
		run(() -> it.doClick());
	}

	/** Clicks the menu item later, for items that open a modal dialog. */
	void menuLater(String text) {
		JMenuItem it = item(text);
		SwingUtilities.invokeLater(() -> it.doClick());
	}

	/** Waits for a visible window whose title starts with the given text. */
	static Window window(String title) {
		for (int n = 0; n < 100; n++) {
			for (Window w : Window.getWindows()) {
				String t = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
						: w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
				if (w.isShowing() && t != null && t.startsWith(title))
					return w;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no window " + title);
	}

	/** The first component of the given type (and text, for buttons) inside a container. */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Picks a file in the file chooser dialog of the given title. */
	static void choose(String title, File file) {
		javax.swing.JFileChooser c = find(window(title), javax.swing.JFileChooser.class, null);
		run(() -> {
			c.setSelectedFile(file);
			c.approveSelection();
		});
		run(() -> {});
	}

	static void click(Container c, String button) {
		AbstractButton b = find(c, AbstractButton.class, button);
		run(() -> b.doClick());
		run(() -> {}); // lets a modal dialog's caller finish
	}

	/** Types text into a field and presses Enter. */
	static void enter(JTextField f, String text) {
		run(() -> {
			f.setText(text);
			f.postActionEvent();
		});
	}

	/** The panel point of a map point in a view: the inverse of its controller's screenToMap. */
	static int[] toScreen(View2d v, int x, int y, int z) {
		java.awt.Dimension d = v._map.getMapSize();
		float zoom = v.getZoom();
		if (v instanceof View2dTop)
			return new int[] { Math.round((x + d.width / 2) * zoom), Math.round((d.height / 2 - y) * zoom) };
		int h = v instanceof View2dSide && ((View2dSide) v).isType(View2dSide.HZ_X) ? x + d.width / 2 : y + d.height / 2;
		return new int[] { Math.round(h * zoom), Math.round((v._map.getMapHeightZ() / 2 - z) * zoom) };
	}

	static void mouse(View2d v, int id, int mods, int x, int y, int z) {
		int[] p = toScreen(v, x, y, z);
		int button = (mods & InputEvent.BUTTON3_MASK) != 0 ? MouseEvent.BUTTON3
				: (mods & InputEvent.BUTTON2_MASK) != 0 ? MouseEvent.BUTTON2 : MouseEvent.BUTTON1;
		run(() -> v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), mods, p[0], p[1], 1, false, button)));
	}

	/** Press, release and click at a map point. */
	static void click(View2d v, int mods, int x, int y, int z) {
		mouse(v, MouseEvent.MOUSE_PRESSED, mods, x, y, z);
		mouse(v, MouseEvent.MOUSE_RELEASED, mods, x, y, z);
		mouse(v, MouseEvent.MOUSE_CLICKED, mods, x, y, z);
	}

	/** Press at one map point, drag to the other and release there. */
	static void drag(View2d v, int mods, int[] from, int[] to) {
		mouse(v, MouseEvent.MOUSE_PRESSED, mods, from[0], from[1], from[2]);
		mouse(v, MouseEvent.MOUSE_DRAGGED, mods, to[0], to[1], to[2]);
		mouse(v, MouseEvent.MOUSE_RELEASED, mods, to[0], to[1], to[2]);
	}

	static void key(Component c, int code, char ch) {
		run(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch)));
	}

	static final int LEFT = InputEvent.BUTTON1_MASK, MIDDLE = InputEvent.BUTTON2_MASK, RIGHT = InputEvent.BUTTON3_MASK;

	/** Draws a sector in New Sector mode by left clicks on its corners, closing on the first. */
	void drawSector(int... xy) {
		menu("New Sector Mode");
		for (int i = 0; i < xy.length; i += 2)
			click(top, LEFT, xy[i], xy[i + 1], 0);
		click(top, LEFT, xy[0], xy[1], 0);
		menu("Select Mode");
	}

	/** Two 128-square sectors side by side, sharing the line x = 0. */
	void twoSectors() {
		drawSector(-128, 0, 0, 0, 0, 128, -128, 128);
		drawSector(0, 0, 128, 0, 128, 128, 0, 128);
	}
}
