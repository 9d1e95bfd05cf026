/*
 * Draws a side projection of the map: the horizontal axis is map X or map Y depending on the view
 * type, and the vertical axis is Z. Sectors appear as floor-to-ceiling rectangles and lights as
 * double rings. paint scales by zoom, applies the display transform and intersects the clip with
 * the map slice. It then draws unselected items, then selected ones through DrawSelected callbacks
 * handed to the map, then the yellow clip bounds, then the XOR transient shapes. Callers of
 * drawSector must first fill the shared d_rect, which drawSector may overwrite.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Vector;

import javax.swing.JMenu;

/**
 * A 2d side view of a Map. Can display both the X, Z and Y, Z projections.
 */

public final class View2dSide extends View2d
{
	/**
	 * View type constants; apart from centerView, each branch tests only for HZ_X, so any other
	 * value is drawn as the Y, Z projection.
	 */
	public static int HZ_NONE = 0;
	public static int HZ_X = 1;
	public static int HZ_Y = 2;
	private int _type = HZ_X;

	public boolean isType(int t) {return _type==t;}
	public int getType() {return _type;}
	public void setType(int new_type)
	{
		// The projection changes, so the whole view is redrawn at once.
		_type = new_type;
		repaint();
	}

	public void centerView(boolean onSelection, boolean all)
	{
		if (_scroll == null) return;
		// the physical size of the viewport.
		Dimension viewsize = _scroll.getViewport().getExtentSize();
		// start out in the center
		Point pos = new Point((_panelSize.width - viewsize.width)/2,
			(_panelSize.height - viewsize.height)/2);
		// if there is a selection, determine its center point.
		Point3D selCent = new Point3D();
		// Without a selection selCent stays at zero and the view stays centred; otherwise the
		// selection's horizontal axis coordinate and its Z become panel offsets scaled by zoom.
		if (onSelection)
		{
			if (all) selCent = _map.findSelectionsCenter();
			else
			{
				Map.Element last = _map.getLastSelection();
				if (last != null) selCent = last.getCenterPoint3D();
			}
			if (_type == HZ_Y) selCent.x = selCent.y;
			selCent.y = selCent.z;
			selCent.x *= _zoom;
			selCent.y *= _zoom;
		}
		pos.x += selCent.x;
		// Example: a panel 1000 wide with a 400 wide viewport starts at x=300; a selection at x=50
		// with zoom 2 moves it to 400, and the clamp keeps it within 0..600.
		pos.y -= selCent.y; // y is reversed
		// make sure the viewpos isn't outside the logical size
		// of the panel.
		pos.x = Math.min(_panelSize.width - viewsize.width, pos.x);
		// Max is applied after min, so a viewport larger than the panel ends up at 0 instead of a
		// negative position.
		pos.x = Math.max(0, pos.x);
		pos.y = Math.min(_panelSize.height - viewsize.height, pos.y);
		pos.y = Math.max(0, pos.y);
		//update the scroller
		_scroll.getViewport().setViewPosition(pos);
	}

	/**
	 * The width and height needed to draw this depend on
	 * the current view type.
	 */
	public Dimension getMapSliceSize()
	{
		// The slice's width is the map's extent along the horizontal axis in use, and its height
		// is the Z extent.
		return new Dimension
			((_type == HZ_X)? _map.getMapSize().width
				:_map.getMapSize().height,
			_map.getMapHeightZ());
	}

	void drawTransient(Graphics g)
	{
		// draw transient clip rectangle if there is one.
		super.drawTransient(g);
		// The clip is XOR-drawn once per paint; drawing it again would erase it. It spans the full
		// Z range, centred on zero like the map slice.
		if (!transClipDrawn && _map._transClip != null)
		{
			if (_type == HZ_X)
				lastTransClip.setBounds(_map._transClip.x,
					-_map.getMapHeightZ()/2,
					_map._transClip.width,
					_map.getMapHeightZ());
			else
				lastTransClip.setBounds(_map._transClip.y,
					-_map.getMapHeightZ()/2,
					_map._transClip.height,
					_map.getMapHeightZ());
			g.setXORMode(RUBBER_COLOR);
			g.drawRect(lastTransClip.x, lastTransClip.y,
					lastTransClip.width, lastTransClip.height);
			transClipDrawn = true;
			g.setPaintMode();
		}
		if (_map._rubberBand != null)
		{
			// The second rubber-band point is used as the rectangle's width and height, not as a
			// corner.
			Rectangle r = new Rectangle
				((_type == HZ_X)? _map._rubberBand[0].x: _map._rubberBand[0].y,
				_map._rubberBand[0].z,
				// the x/width could be negative if they're dragging back.
				(_type == HZ_X)? _map._rubberBand[1].x: _map._rubberBand[1].y,
				_map._rubberBand[1].z);
			lastRubberBand.setBounds(r);
			g.setXORMode(RUBBER_COLOR);
			g.drawRect(lastRubberBand.x, lastRubberBand.y,
					lastRubberBand.width, lastRubberBand.height);
			rubberBandDrawn = true;
			g.setPaintMode();
		}
	}

	private final Rectangle d_rect = new Rectangle();

	/**
	 * Holds the per-paint graphics, fill mode, clip and clip far edges, which paint sets before
	 * each doSelectionActions call.
	 */
	abstract protected class DrawSelected implements Map.ElementAction
	{
		Graphics g;
		boolean fill = true;
		Rectangle clip = null;
		int extent_x, extent_y;
	}

	/**
	 * Draws the rectangle already in d_rect, not bnds; outline with fill switches the colour to
	 * LINE_COLOR, which the caller must reset before the next fill.
	 */
	final void drawSector(
		Graphics g, Map.Sector s, Rectangle bnds,
		boolean fill, boolean outline)
	{
		// draw the solid sector.
		if (fill)
		{
			g.fillRect(d_rect.x, d_rect.y, d_rect.width, d_rect.height);
			if (outline) g.setColor(LINE_COLOR);
		}
		if (outline)
			g.drawRect(d_rect.x, d_rect.y, d_rect.width, d_rect.height);
		// A special gets a yellow arrow at the sector's horizontal centre. d_rect.height is reused
		// as the arrow's end Y: for a door with ceiling 128 and travel 32 the shaft runs from 128
		// to 96.
		if (s._special != null)
		{
			Color old = g.getColor();
			d_rect.x += d_rect.width/2;
			int len = 10; // shaft length.
			// The crossbar spans 3/4 of the sector width; a width of 80 gives w=30.
			int w = (d_rect.width*3)/8;
			if (s._special._type == Map.SectSpecial.SECT_DOOR)
			{
				// ceiling motion
				d_rect.height = s.ceilingHeight - s._special._travel;
				d_rect.y = s.ceilingHeight;
			}
			else
			{
				// floor motion
				d_rect.height = s.floorHeight + s._special._travel;
				d_rect.y = s.floorHeight;
				len = -len; // points upwards.
			}
			g.setColor(Color.yellow);
			g.drawLine(d_rect.x, d_rect.y, d_rect.x, d_rect.height);
			g.drawLine(d_rect.x-w, d_rect.height, d_rect.x+w, d_rect.height);
			g.drawLine(d_rect.x-len, d_rect.height+len, d_rect.x, d_rect.height);
			g.drawLine(d_rect.x+len, d_rect.height+len, d_rect.x, d_rect.height);
			g.setColor(old);
		}
	}

	final void drawLight(Graphics g, int x, int y)
	{
		// Two concentric rings of radius 8 and 4 around the light's position.
		g.drawOval(x-8, y-8, 16, 16);
		g.drawOval(x-4, y-4, 8, 8);
	}

	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		// set to fastest rendering
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
			RenderingHints.VALUE_RENDER_SPEED);
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
			RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
			RenderingHints.VALUE_COLOR_RENDER_SPEED);
		g2.setStroke(nilStroke);

		// Set after super.paint so the zoom and display transform apply only to the map drawing
		// below.
		super.paint(g2);
		Dimension sliceSize = getMapSliceSize();
		Rectangle mapRect = new Rectangle(
			-sliceSize.width/2, -sliceSize.height/2,
			sliceSize.width, sliceSize.height);

		// apply transform so that map coords are perspective coords.
		g2.scale(_zoom, _zoom);
		// Scale is applied before the display transform, so map coordinates pass through the
		// display transform first and are then zoomed.
		g2.transform(_displayTransform);

		// translate the cliprect into the mapslice's size.
		Rectangle mapClip = new Rectangle(
			(_type == HZ_X)? _map._clip.x: _map._clip.y, mapRect.y,
			(_type == HZ_X)? _map._clip.width: _map._clip.height, mapRect.height);
		// the visible part of the map, and of that the part inside the clip.
		Rectangle visible = g2.getClipBounds().intersection(mapRect);
		// Only the part that is both on screen and inside the map's clip is drawn; mapClip keeps
		// the full slice height because the clip limits only the horizontal axes.
		Rectangle clip = visible.intersection(mapClip);
		g2.setClip(clip);
		if (_showGridItem.isSelected() && _gridUnderItem.isSelected())
			drawGrid(g2);
		final int extent_x = clip.x + clip.width;
		final int extent_y = clip.y + clip.height;
		// Far edge of the map clip along the depth axis, the one not shown; items whose depth lies
		// outside _map._clip are skipped.
		final int height = (_type == HZ_X)?
			_map._clip.y + _map._clip.height:  _map._clip.x + _map._clip.width;
		if (_showGridItem.isSelected() && _gridUnderItem.isSelected())
			drawGrid(g2);
		Map.Element sel = _map.getLastSelection();
		Class lastSelClass = (sel != null)? sel.getClass(): null;
		if (_fillSectItem.isSelected() || _showLinesItem.isSelected())
		{
			Color clr = _fillSectAlphaItem.isSelected()?
				SECT_FILL_ALPHA: SECT_FILL;
			// With filling off only outlines are drawn, so the colour is the line colour.
			if (!_fillSectItem.isSelected()) clr = LINE_COLOR;
			g2.setColor(clr);
			for (Map.Sector s: (Vector<Map.Sector>) _map.sectors)
			{
				if (s.isSelected) continue;
				// A sector is skipped when its floor-to-ceiling span lies entirely above or below
				// the clip.
				if ((s.ceilingHeight < clip.y) || (s.floorHeight > extent_y))
					continue;
				Rectangle bnds = s.getBounds(0);
				if (_type == HZ_X)
				{
					if ((bnds.x > extent_x) ||
						(bnds.x+bnds.width < clip.x) ||
						(bnds.y > height) ||
						(bnds.y+bnds.height < _map._clip.y)
					) continue;
					d_rect.setBounds(bnds.x, s.floorHeight,
						bnds.width,
						s.ceilingHeight - s.floorHeight);
				}
				else
				{
					if ((bnds.y > extent_x) ||
						(bnds.y+bnds.height < clip.x) ||
						(bnds.x > height) ||
						(bnds.x+bnds.width < _map._clip.x)
					) continue;
					d_rect.setBounds(bnds.y, s.floorHeight,
						bnds.height,
						s.ceilingHeight - s.floorHeight);
				}
				// The colour is set again for each sector because drawSector may leave it at
				// LINE_COLOR after outlining.
				if (_fillSectItem.isSelected())
				{
					// sector specials get their own fill color.
					if (s._special != null)
						g2.setColor(_fillSectAlphaItem.isSelected()?
							SPEC_SECT_FILL_ALPHA: SPEC_SECT_FILL);
					else
						g2.setColor(clr);
				}
				drawSector(g2, s, bnds,
					_fillSectItem.isSelected(), _showLinesItem.isSelected());
			}
		}
		// The match is exact, so a subclass of the last selection's class does not match.
		if (Map.Sector.class == lastSelClass)
		{
			// Selected sectors are drawn after the others so they lie on top; only the last
			// selection's class decides which kind is drawn.
			_drawSelectedSectsAction.g = g2;
			_drawSelectedSectsAction.fill = _fillSectItem.isSelected();
			_drawSelectedSectsAction.clip = clip;
			_drawSelectedSectsAction.extent_x = extent_x;
			_drawSelectedSectsAction.extent_y = extent_y;
			// The action sets a colour only when filling, so outline-only drawing needs it set
			// here.
			if (!_drawSelectedSectsAction.fill) g2.setColor(LINE_COLOR);
			_map.doSelectionActions(_drawSelectedSectsAction);
		}
		g2.setColor(LIGHT_SOURCE_COLOR);
		for (Map.LightSource l: (Vector<Map.LightSource>) _map.lights)
		{
			if (l.isSelected) continue;
			if (_type == HZ_X)
			{
				// A light is skipped unless its horizontal position, Z and depth all fall inside
				// the clip.
				if (l.pos.x < clip.x || l.pos.x > extent_x ||
					l.pos.z < clip.y || l.pos.z > extent_y ||
					l.pos.y > height || l.pos.y < _map._clip.y)
					continue;
				drawLight(g2, l.pos.x, l.pos.z);
			}
			else
			{
				if (l.pos.y < clip.x || l.pos.y > extent_x ||
					l.pos.z < clip.y || l.pos.z > extent_y ||
					l.pos.x > height || l.pos.x < _map._clip.x)
					continue;
				drawLight(g2, l.pos.y, l.pos.z);
			}
		}
		if (Map.LightSource.class == lastSelClass)
		{
			_drawSelectedLightsAction.g = g2;
			_drawSelectedLightsAction.clip = clip;
			_drawSelectedLightsAction.extent_x = extent_x;
			_drawSelectedLightsAction.extent_y = extent_y;
			g2.setColor(SELECTED_COLOR);
			_map.doSelectionActions(_drawSelectedLightsAction);
		}
		if (_showGridItem.isSelected() && _gridOverItem.isSelected())
			drawGrid(g2);
		// The background was just repainted, so no XOR shape is on screen; resetting the flags
		// makes drawTransient draw them anew instead of treating the next draw as an erase.
		transDrawn = false;
		rubberBandDrawn = transClipDrawn = false;

		// draw the clip boundaries in yellow.
		g2.setClip(visible);
		g2.setColor(Color.yellow);
		Point start = mapClip.getLocation();
		Point end = new Point(mapClip.x + mapClip.width, mapClip.y + mapClip.height);
		g2.drawLine(start.x, visible.y, start.x, visible.y + visible.height);
		g2.drawLine(end.x, visible.y, end.x, visible.y + visible.height);
		g2.drawLine(visible.x, start.y, visible.x + visible.width, start.y);
		g2.drawLine(visible.x, end.y, visible.x + visible.width, end.y);

		drawTransient(g2);
	}

	public void mapChanged(Rectangle rect)
	{
		if (rect != null)
		{
			Rectangle r;
			Dimension size = getMapSliceSize();
			if (_type == HZ_X)
				r = new Rectangle((int) ((rect.x+size.width/2)*_zoom), 0,
					(int) (rect.width*_zoom), _panelSize.height);
			else
				r = new Rectangle((int) ((rect.y+size.width/2)*_zoom), 0,
					(int) (rect.height*_zoom), _panelSize.height);
			// Grown by two pixels so outlines on the edges are included.
			r.grow(2, 2);
			repaint(r);
		}
		else repaint();
	}

	public View2dSide(JMenu menu)
	{
		super(menu);
		// These display options are disabled for the side view.
		_showVertsItem.setEnabled(false);
		_showLineArrowsItem.setEnabled(false);
		_showSidesItem.setEnabled(false);
	};
	/**
	 * Selected lights are tested only against the visible clip, not against the depth range.
	 */
	DrawSelected _drawSelectedLightsAction = new DrawSelected()
	{
		public void doAction(Map.Element e)
		{
			if (e instanceof Map.LightSource)
			{
				Map.LightSource l = (Map.LightSource) e;
				if (_type == HZ_X)
				{
					if (l.pos.x < clip.x || l.pos.x > extent_x ||
						l.pos.z < clip.y || l.pos.z > extent_y)
						return;
					drawLight(g, l.pos.x,  l.pos.z);
				}
				else
				{
					if (l.pos.y < clip.x || l.pos.y > extent_x ||
						l.pos.z < clip.y || l.pos.z > extent_y)
						return;
					drawLight(g, l.pos.y,  l.pos.z);
				}
			}
		}
	};
	/**
	 * Selected sectors are always outlined and, when filling, use the selected or selected-special
	 * fill colour.
	 */
	DrawSelected _drawSelectedSectsAction = new DrawSelected()
	{
		public void doAction(Map.Element e)
		{
			if (e instanceof Map.Sector)
			{
				Map.Sector s = (Map.Sector) e;
				if ((s.ceilingHeight < clip.y) || (s.floorHeight > extent_y))
					return;
				Rectangle bnds = s.getBounds(0);
				Point pt = bnds.getLocation();
				if (_type == HZ_X)
				{
					if ((pt.x > extent_x) ||
						(pt.x+bnds.width < clip.x))
						return;
					d_rect.setBounds(pt.x, s.floorHeight,
						bnds.width,
						s.ceilingHeight - s.floorHeight);
				}
				else
				{
					if ((pt.y > extent_x) ||
						(pt.y+bnds.height < clip.x))
						return;
					d_rect.setBounds(pt.y, s.floorHeight,
						bnds.height,
						s.ceilingHeight - s.floorHeight);
				}
				if (fill)
				{
					Color clr = _fillSectAlphaItem.isSelected()?
						SELECTED_SECT_FILL_ALPHA: SELECTED_SECT_FILL;
					if (s._special != null)
						clr = _fillSectAlphaItem.isSelected()?
							SELECTED_SPEC_SECT_FILL_ALPHA: SELECTED_SPEC_SECT_FILL;
					g.setColor(clr);
				}
				drawSector(g, s, bnds, fill, true);
			}
		}
	};
}
