/*
 * An abstract Swing panel that shows a map slice at a zoom factor, with rulers, a view menu and
 * keyboard shortcuts. The constructor builds the menu, key bindings and two Rule headers.
 * setController must supply the ViewControl before any zoom change or ruler paint, because both
 * read it. setMap registers the view as a Map listener, sizes the panel and centers it. After
 * that, map callbacks repaint, resize, or draw XOR overlays straight onto the screen. Model
 * coordinates reach panel pixels through _displayTransform followed by a scale of _zoom.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public abstract class View2d extends JPanel 
				implements Map.Listener
{
	protected static final BasicStroke nilStroke = new BasicStroke(0); //utility - for temporary use

	/**
	 * Action command strings bound to keys in the constructor. menuListener matches them when the
	 * event does not come from a menu item.
	 */
	protected static final String ZOOM_IN_CMD = "ZoomIn";
	protected static final String ZOOM_OUT_CMD = "ZoomOut";
	protected static final String SHOW_GRID_CMD = "ShowGrid";
	protected static final String CENTER_CMD = "Center";


	/**
	 * Orientation codes used by Rule and getRule.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	private JMenu _menu;

	// ----------------------------------------------
	// Local members
	// ----------------------------------------------

	protected AffineTransform _displayTransform = null;

	protected Map _map;
	protected ViewControl _vc;

	protected JScrollPane _scroll = null;

	// these are to draw the last transient object drawn
	protected boolean transDrawn = false;
	protected Point[] lastTrans = { new Point(), new Point() };

	/**
	 * These flags record whether an XOR rectangle is currently on screen, so drawTransient knows
	 * whether a redraw is needed to erase it.
	 */
	protected boolean rubberBandDrawn = false;
	protected boolean transClipDrawn = false;
	protected Rectangle lastRubberBand = new Rectangle();
	protected Rectangle lastTransClip = new Rectangle();

	JMenuItem _zoomInItem = new JMenuItem("Zoom In (+)");
	JMenuItem _zoomOutItem = new JMenuItem("Zoom Out (-)");
	JMenuItem _centerItem = new JMenuItem("Center View (c-e)");
	JCheckBoxMenuItem _showGridItem = new JCheckBoxMenuItem("Show Grid (g)",true);
	JRadioButtonMenuItem _gridUnderItem = new JRadioButtonMenuItem("Grid Under",true);
	JRadioButtonMenuItem _gridOverItem = new JRadioButtonMenuItem("Grid Over");
	JCheckBoxMenuItem _showVertsItem = new JCheckBoxMenuItem("Show Verts");
	JCheckBoxMenuItem _showLinesItem = new JCheckBoxMenuItem("Show Lines",true);
	JCheckBoxMenuItem _showLineArrowsItem = new JCheckBoxMenuItem("Show Line Arrows");
	JCheckBoxMenuItem _showSidesItem = new JCheckBoxMenuItem("Show Sides");
	JCheckBoxMenuItem _fillSectItem = new JCheckBoxMenuItem("Fill Sectors",true);
	JCheckBoxMenuItem _fillSectAlphaItem = new JCheckBoxMenuItem("Fill Sector Alpha",true);

	/**
	 * Zoomed panel size in pixels. updatePanelSize rewrites it in place, and setZoom compares the
	 * old and new values to keep the scroll position.
	 */
	Dimension _panelSize = new Dimension();

	Controller2d _controller = null;

	protected Color _bgColor = new Color(0.07f, 0.15f, 0.10f);
	/**
	 * setZoom keeps this within 0.1 to 2.
	 */
	protected float _zoom = (float)0.5;

	/**
	 * Handles both the menu items and the keyboard commands. Toggling the grid enables or disables
	 * the under/over radio items, and toggling fill enables or disables the alpha option. Every
	 * event, including plain checkbox toggles, ends with a repaint.
	 */
	ActionListener menuListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Object o = e.getSource();
				String cmd = e.getActionCommand();

				if(o == _showGridItem) {
					_gridUnderItem.setEnabled(_showGridItem.isSelected());
					_gridOverItem.setEnabled(_showGridItem.isSelected());
				}
				else if(o == _fillSectItem) {
					_fillSectAlphaItem.setEnabled(_fillSectItem.isSelected());
				}
				else if(o == _zoomInItem || cmd.equals(ZOOM_IN_CMD)) {
					modifyZoom(+ 0.1f);
				}
				else if(o == _zoomOutItem || cmd.equals(ZOOM_OUT_CMD)) {
					modifyZoom(- 0.1f);
				}
				else if(cmd.equals(SHOW_GRID_CMD)) {
					// doClick sends the key through the same path as the menu. It flips the
					// checkbox and re-fires this listener with the item as source, which updates
					// the radio items.
					_showGridItem.doClick();
				}
				else if(o == _centerItem || cmd.equals(CENTER_CMD)) {
					centerView(true, true);
				}

				View2d.this.repaint();
			}
		};

	protected Color NEW_LINE_COLOR = Color.red;
	protected Color SIDE_COLOR = new Color(0.5f, 0.8f, 1);
	protected Color NEW_SECT_DEFAULT_LINE_COLOR = Color.pink;
	protected Color LINE_COLOR = Color.white;
	protected Color SPEC_LINE_COLOR = new Color(0.1f, 1, 0.3f);
	protected Color SPEC_LINE_SELECTED_COLOR = new Color(1, 0.8f, 0);
	protected Color SECT_FILL = new Color(0.3f, 0.3f, 0.3f);
	protected Color SECT_FILL_ALPHA = new Color(0.5f, 0.5f, 0.5f, 0.5f);
	protected Color SELECTED_SECT_FILL = new Color(0.7f, 0.7f, 0.5f);
	protected Color SELECTED_SECT_FILL_ALPHA = new Color(0.7f, 0.7f, 0.5f, 0.5f);
	protected Color SPEC_SECT_FILL = new Color(0.5f, 0.3f, 0.5f);
	protected Color SPEC_SECT_FILL_ALPHA = new Color(0.5f, 0.3f, 0.5f, 0.5f);
	protected Color SELECTED_SPEC_SECT_FILL = new Color(0.7f, 0.5f, 0.6f);
	protected Color SELECTED_SPEC_SECT_FILL_ALPHA = new Color(0.7f, 0.5f, 0.6f, 0.5f);
	protected Color LIGHT_SOURCE_COLOR = new Color(0.9f, 0.9f, 1.0f);
	protected Color VERTS_COLOR = Color.blue;
	protected Color SELECTED_COLOR = Color.orange;
	protected Color GRID_COLOR_MAJOR = new Color(0.4f, 0.4f, 0.4f);
	protected Color GRID_COLOR = GRID_COLOR_MAJOR.darker();
	protected Color RUBBER_COLOR = Color.cyan;
	/**
	 * Grid bounds in panel pixels left by the last drawGrid call.
	 */
	int grid_x_start;
	int grid_y_start;
	int grid_x_end;
	int grid_y_end;

	protected Rule _horizontalRule;
	protected Rule _verticalRule;

	/**
	 * Ruler shown as a scroll-pane header. Its ticks and labels come from the owner's grid size,
	 * zoom and map slice size, so it must be repainted when any of these change.
	 */
	protected static class Rule extends JComponent 
	{
		public static final int SIZE = 24;
		public static final int HALF_SIZE = SIZE/2;
		public static final int QUARTER_SIZE = SIZE/4;

		private Dimension _prefSize;
		public int orientation;
		private int increment;
		private int units;
		private Color _color;
		private Font _theFont;
		private int map_half_x, map_half_y;

		private final View2d owner;

		private void setIncrementAndUnits() {
			increment = units / 2;
		}
		public int getIncrement()
		{
			return increment;
		}

		/**
		 * The Dimension is returned and mutated in place. Its long axis is set from the panel size
		 * by updatePanelSize.
		 */
		public Dimension getPreferredSize() 
		{
			return _prefSize;
		}
		
		void setPreferredWidth(int prefWidth)
		{
			_prefSize.width = prefWidth;
		}
		
		void setPreferredHeight(int prefHeight)
		{
			_prefSize.height = prefHeight;
		}

		public void paintComponent(Graphics g)
		{
			int startpt, endpt;
			super.paintComponent(g);
			Rectangle drawHere = g.getClipBounds();

			// Fill clipping area with the ruler color.
			g.setColor(_color);
			// Limits the fill to the ruler's preferred length, so the area beyond the zoomed map
			// is left unpainted when the clip is larger.
			if (orientation == HORIZONTAL) {
				drawHere.width = Math.min(_prefSize.width - drawHere.x, drawHere.width);
			} 
			else {
				drawHere.height = Math.min(_prefSize.height - drawHere.y, drawHere.height);
			}
			g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);

			// Ruler labels in a small font.
			g.setFont(_theFont);
			g.setColor(Color.black);

			// Some vars we need.
			int start = 0;
			String text = null;
			int gridSize = owner._vc.getGridSize();
			// Pixels per grid cell. For example, gridSize 32 at zoom 0.5 gives 16.
			float inc = gridSize * owner._zoom;
			Dimension mapSize = owner.getMapSliceSize();

			if (orientation == HORIZONTAL) {
				map_half_x= mapSize.width/2; 
				// Rounds the first visible cell index down to an even number, so ticks fall on
				// every second grid line whatever the scroll offset. With inc 16, an x of 100
				// gives 6.25, which becomes 6, and an x of 120 gives 7, which also becomes 6.
				startpt = (int)(drawHere.x / inc) / 2 * 2;
				endpt = (int) (startpt + (drawHere.width / inc));
				for (int i = startpt ; i <= endpt ; i+=2 ) {
					start = (int) (i * inc);
					g.setColor(Color.black);
					g.drawLine(start, SIZE, start, QUARTER_SIZE);
					g.setColor(Color.blue);
					// Label in model x: the left edge reads as minus half the map width, matching
					// the centering in the display transform. For example, i 6, grid 32 and width
					// 1024 give 192 - 512 = -320.
					text = ""+(i * gridSize - map_half_x);
					g.drawString(text, start-10, HALF_SIZE);
				}
			} 
			else {
				map_half_y= mapSize.height/2; 
				startpt = (int)(drawHere.y / inc) / 2 * 2;
				endpt = (int) (startpt + (drawHere.height / inc));
				for (int j = startpt ; j <= endpt ; j+=2 ) {
					start = (int) (j * inc);
					g.setColor(Color.black);
					g.drawLine(SIZE, start, QUARTER_SIZE, start);
					g.setColor(Color.blue);
					// Labels run the other way on y: the top reads plus half the height and values
					// fall downward, matching the y flip in the display transform.
					text = ""+(map_half_y - (j * gridSize));
					g.drawString(text, 0, start);
				}
			}
		}

		public Rule(View2d owner, int orientation) {
			super();

			this.owner = owner;
			_prefSize = new Dimension();
			_color = new Color(250, 230, 150);
			_theFont = new Font("SansSerif", Font.PLAIN, 10); 
			this.orientation = orientation;

			setIncrementAndUnits();
	
			// Only the fixed thickness is set here; updatePanelSize sets the other axis.
			if (this.orientation == HORIZONTAL)
				_prefSize.height = SIZE;
			else
				_prefSize.width = SIZE;

		}
	}

	/**
	 * The dirty rectangle is ignored and the whole view is repainted.
	 */
	public void mapChanged(Rectangle dirtyRect)
	{
		repaint();
	}

	/**
	 * Draws outside the normal paint cycle through getGraphics, which is null when the panel is
	 * not displayable, so nothing is drawn then.
	 */
	public void mapTransientChanged() 
	{
		Graphics2D graphics = (Graphics2D)getGraphics();
		if(graphics == null) {
			return;
		}

		graphics.setClip(getVisibleRect());
		// The scale is set before the transform, so a model point is first flipped and centered,
		// then zoomed, which is the same mapping used for the map.
		graphics.scale(_zoom, _zoom);
		graphics.transform(_displayTransform);
		drawTransient(graphics);
		graphics.dispose();
	}

	public void mapSizeChanged()
	{
		updatePanelSize();
	}

	public JComponent getRule(int orientation)
	{
		if (orientation == HORIZONTAL) {
			return _horizontalRule;
		} else {
			return _verticalRule;
		}
	}

	/**
	 * Built lazily on the first call, with the rulers installed as column and row headers. Later
	 * calls return the same pane.
	 */
	public final JScrollPane getScrolledView()
	{
		// Return a scroll pane with the view in it.
		if (_scroll == null) {
			_scroll = new JScrollPane(this);
			JScrollBar vsb = _scroll.getVerticalScrollBar(); // result can be null
			if(vsb != null) {
				// Arrow scrolling moves 32 pixels and page scrolling moves 128.
				vsb.setUnitIncrement(32);
				vsb.setBlockIncrement(32*4);
			}

			JScrollBar hsb = _scroll.getHorizontalScrollBar(); // result can be null
			if(hsb != null) {
				hsb.setUnitIncrement(32);
				hsb.setBlockIncrement(32*4);
			}

			_scroll.setColumnHeaderView(_horizontalRule);
			_scroll.setRowHeaderView(_verticalRule);

			setAutoscrolls(true);
		}
		return _scroll;
	}

	/**
	 * Null until getScrolledView has been called.
	 */
	public JScrollPane getScrollPane() {
		return(_scroll);
	}

	public float getZoom()
	{
		return _zoom;
	}

	public abstract void centerView(boolean onSelection, boolean all);

	protected void modifyZoom(float z) {
		setZoom(_zoom + z);
	}

	/**
	 * Keeps the map point at the viewport center in place across a zoom change. The scroll-related
	 * part is skipped until a scroll pane exists.
	 */
	protected void setZoom(float z) {
		// save center point
		Point panelPt = null;
		Dimension oldPanelSize = null;
		if(_scroll != null) {
			Point viewPortPos = _scroll.getViewport().getViewPosition();
			Dimension viewPortSize = _scroll.getViewport().getExtentSize();

			// center point
			panelPt = new Point(viewPortPos.x + viewPortSize.width/2, viewPortPos.y + viewPortSize.height/2);
			oldPanelSize = new Dimension(_panelSize);
		}

		// set zoom
		_zoom = Math.max(0.1f , z);
		_zoom= Math.min(2 , _zoom);
		_vc.setInfoZoom(_zoom);

		// readjust position around center point
		updatePanelSize();

		if(panelPt != null) {
			Dimension viewPortSize = _scroll.getViewport().getExtentSize();

			// calc top left by scaling the center point with the ratio of new to old panel size.
			Point upperLeftFinal = new Point(	panelPt.x * _panelSize.width / oldPanelSize.width - viewPortSize.width/2,
												panelPt.y * _panelSize.height / oldPanelSize.height - viewPortSize.height/2);

			// make sure top left is sane
			upperLeftFinal.x = Math.min(_panelSize.width - viewPortSize.width, upperLeftFinal.x);
			// The max is applied last, so a viewport wider than the panel still ends at 0 rather
			// than a negative offset.
			upperLeftFinal.x = Math.max(0, upperLeftFinal.x);

			upperLeftFinal.y = Math.min(_panelSize.height - viewPortSize.height, upperLeftFinal.y);
			upperLeftFinal.y = Math.max(0, upperLeftFinal.y);

			_scroll.getViewport().setViewPosition(upperLeftFinal);
		}
	}

	/**
	 * @return Dimension size of the visible map slice in model coord.
	 */
	public abstract Dimension getMapSliceSize();

	/**
	 * Sets the sizes of the various view graphic elements based on the map size.
	 */
	protected void updatePanelSize()
	{
		Dimension mapSliceSize = getMapSliceSize();
		// Moves the model origin to the slice center and points y up. For w 1024 and h 768, model
		// (0,0) maps to (512,384) and (100,50) maps to (612,334).
		_displayTransform = new AffineTransform(1, 0, 0, -1, mapSliceSize.width/2, mapSliceSize.height/2);

		_panelSize.setSize((int)(_zoom * mapSliceSize.width), (int)(_zoom * mapSliceSize.height));

		// Setting all four sizes makes layout managers and the scroll viewport hold the panel at
		// exactly the zoomed size.
		setSize(_panelSize);
		setPreferredSize(_panelSize);
		setMinimumSize(_panelSize);
		setMaximumSize(_panelSize);

		// The rulers' lengths follow the panel so the headers scroll in step with the view.
		_horizontalRule.setPreferredWidth(_panelSize.width);
		_verticalRule.setPreferredHeight(_panelSize.height);

		_horizontalRule.invalidate();
		_horizontalRule.revalidate();
		_verticalRule.invalidate();
		_verticalRule.revalidate();

		invalidate();
		revalidate();
	}


	/**
	 * Must run before setMap, zooming or ruler painting, since all of these read _vc.
	 */
	void setController(ViewControl vc, Controller2d c)
	{
		_vc = vc;
		_controller = c;
	}
	/**
	 * Moves listener registration from the old map to the new one, then resizes, centers and
	 * repaints. A null map just unregisters.
	 */
	void setMap(Map map)
	{
		if(_map != null) 
			_map.listeners.removeElement(this);

		_map = map;

		if(_map != null) 
			_map.listeners.addElement(this);

		updatePanelSize();
		centerView(false, false);
		repaint();
	}


	/**
	 * graphics xform must be in panel coord, not model
	 */
	void drawGrid(Graphics g)
	{
		// Starts one cell before the clip, aligned to the grid, and ends two cells past it. For
		// example, s 32, clip x 100 and width 200 give a start of 64 and an end of 328. Division
		// truncates toward zero, so negative clips still begin at or before their left edge.
		Rectangle r = g.getClipBounds();
		g.setColor(GRID_COLOR);

		int s = _vc.getGridSize();
		grid_x_start = (r.x / s - 1) * s;
		grid_y_start = (r.y / s - 1) * s;
		grid_x_end = grid_x_start + r.width + s*2;
		grid_y_end = grid_y_start + r.height + s*2; 

		int i;
		for( i = grid_x_start; i < grid_x_end; i += s) {
			g.drawLine(i, grid_y_start, i, grid_y_end);
		}
		for( i = grid_y_start; i < grid_y_end; i += s) {
			g.drawLine(grid_x_start, i, grid_x_end, i);
			}

		// The zero axes are drawn in white, but only when they fall inside the drawn range.
		g.setColor(Color.white);
		if(grid_x_start < 0 && grid_x_end > 0) {
			g.drawLine(0, grid_y_start, 0, grid_y_end);
		}
		if(grid_y_start < 0 && grid_y_end > 0) {
			g.drawLine(grid_x_start, 0, grid_x_end, 0);
		}
	}

	/**
	 * Erases the last rubber band and transient clip rectangles by redrawing them in XOR mode.
	 */
	void drawTransient(java.awt.Graphics g)
	{
		// Drawing the same rectangle again in XOR mode restores the pixels beneath it. Clearing
		// the flag stops a second call from drawing it back.
		if(rubberBandDrawn) {
			g.setXORMode(RUBBER_COLOR);
			g.drawRect(lastRubberBand.x, lastRubberBand.y, lastRubberBand.width, lastRubberBand.height);
			rubberBandDrawn = false;
			g.setPaintMode();
		}

		if(transClipDrawn) {
			g.setXORMode(RUBBER_COLOR);
			g.drawRect(lastTransClip.x, lastTransClip.y, lastTransClip.width, lastTransClip.height);
			transClipDrawn = false;
			g.setPaintMode();
		}
	}

	public View2d(JMenu menu)
	{
		super();

		// Menu
		_menu = menu;
		// The supplied menu is emptied so that it holds only this view's items.
		_menu.removeAll();

		// menu
		ButtonGroup gridGroup = new ButtonGroup();
		gridGroup.add(_gridUnderItem);
		gridGroup.add(_gridOverItem);
		_zoomInItem.addActionListener(menuListener);
		_zoomOutItem.addActionListener(menuListener);
		_centerItem.addActionListener(menuListener);

		// These bindings work only while the panel has focus: Ctrl+E centers, = zooms in, - zooms
		// out and G toggles the grid.
		registerKeyboardAction(menuListener, CENTER_CMD, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
		registerKeyboardAction(menuListener, ZOOM_IN_CMD, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, 0), JComponent.WHEN_FOCUSED);
		registerKeyboardAction(menuListener, ZOOM_OUT_CMD, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), JComponent.WHEN_FOCUSED);
		registerKeyboardAction(menuListener, SHOW_GRID_CMD, KeyStroke.getKeyStroke(KeyEvent.VK_G, 0), JComponent.WHEN_FOCUSED);

		_showGridItem.addActionListener(menuListener);
		_gridUnderItem.addActionListener(menuListener);
		_gridOverItem.addActionListener(menuListener);
		_showVertsItem.addActionListener(menuListener);
		_showLinesItem.addActionListener(menuListener);
		_showLineArrowsItem.addActionListener(menuListener);
		_showSidesItem.addActionListener(menuListener);
		_fillSectItem.addActionListener(menuListener);
		_fillSectAlphaItem.addActionListener(menuListener);

		_menu.add(_zoomInItem);
		_menu.add(_zoomOutItem);
		_menu.add(_centerItem);
		_menu.addSeparator();
		_menu.add(_showGridItem);
		_menu.addSeparator();
		_menu.add(_gridUnderItem);
		_menu.add(_gridOverItem);
		_menu.addSeparator();
		_menu.add(_showVertsItem);
		_menu.add(_showLinesItem);
		_menu.add(_showLineArrowsItem);
		_menu.add(_showSidesItem);
		_menu.add(_fillSectItem);
		_menu.add(_fillSectAlphaItem);

		setBackground(_bgColor);

		// updatePanelSize dereferences both rulers, so it can only run after this point.
		_horizontalRule = new Rule(this, HORIZONTAL);
		_verticalRule = new Rule(this, VERTICAL);
	}
}
