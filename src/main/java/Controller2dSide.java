/*
 * Turns mouse input on a side view (an elevation of the map seen along its y or x axis) into map
 * edits: picking and rubber-band selecting sectors and lights, moving the selection and adding new
 * lights. Every handler first maps the screen point to map coordinates with screenToMap.
 * mousePressed records _dragStartPt, which mouseDragged then uses either to move the selection or
 * to size the rubber band. mouseReleased reads that band to select elements. During a move,
 * _dragAction is applied to each selected element and collects the sector vertexes, which are then
 * moved once each.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

/*
	Mouse control for the side views - selecting, moving and height-dragging
	sectors and light sources
	
	*/
public class Controller2dSide extends Controller2d  {
	/**
	 * The same view as _view, kept with its side type so the HZ_X test needs no cast at each use.
	 */
	View2dSide _viewSide			= null;

	/**
	 * Read by _dragAction while a move is applied; mouseDragged sets both flags from Ctrl and
	 * Shift before each step.
	 */
	private boolean drag_floor_ok	= true;
	private boolean drag_ceil_ok	= true;

	void setView(ViewControl vc, View2d view) {
		super.setView(vc, view);

		_viewSide = (View2dSide)view;
		}

	/**
	 * Changes and returns the point passed in. z counts up from the map's vertical centre, so with
	 * zoom 2, screen y 100 and map height 512 it gives z = 256 - 50 = 206. The screen x becomes
	 * map x in the HZ_X view and map y otherwise; the axis not shown is set to 0.
	 */
	public Point3D screenToMap(Point3D pt) {
		pt.x = (int)((double)pt.x / _view.getZoom());
		pt.y = (int)((double)pt.y / _view.getZoom());
		Dimension mapSize = _map.getMapSize();
		pt.z = _map.getMapHeightZ() / 2 - pt.y;
		if (_viewSide.getType() == View2dSide.HZ_X) {
			pt.x = pt.x - mapSize.width / 2;
			pt.y = 0;
			}
		else {
			pt.y = pt.x - mapSize.height / 2;
			pt.x = 0;
			}

		return pt;
		}

	public void mouseMoved(MouseEvent e) {
		Point3D mpos = screenToMap(e.getPoint());
		_vc.setInfoPointer(mpos);
		}

	public void mouseDragged(MouseEvent e) {
		Point3D mpos = screenToMap(e.getPoint());

		//	Show info cursor box
		_vc.setInfoPointer(mpos);

		int mods = e.getModifiers();
		if ((mods & InputEvent.BUTTON2_MASK) != 0 && _vc.isMode(ViewControl.MODE_SELECT) && _map.hasSelections()) {
			//	Moving stuff

			Point3D diff = new Point3D();
			int gridSize = _vc.getGridSize();
			int halfGridSize = gridSize/2;
			Map.Element lastSel = _map.getLastSelection();
			if (lastSel == null) return;

			diff.x = mpos.x - _dragStartPt.x;
			diff.y = mpos.y - _dragStartPt.y;
			diff.z = mpos.z - _dragStartPt.z;
			
			if (_vc.isSnapEnabled()) {
				// Rounds each axis to the nearest grid multiple and relies on integer division
				// truncating toward zero. With grid 16: 13 gives 21/16*16 = 16, -13 gives
				// -21/16*16 = -16, and 5 gives 0.
				if (diff.x >= halfGridSize)
					diff.x = ((diff.x + halfGridSize) / gridSize) * gridSize;
				else if (diff.x <= -halfGridSize)
					diff.x = ((diff.x - halfGridSize) / gridSize) * gridSize;
				else
					diff.x = 0;

				//--- y --------------------
				if (diff.y >= halfGridSize)
					diff.y = ((diff.y + halfGridSize) / gridSize) * gridSize;
				else if (diff.y <= -halfGridSize)
					diff.y = ((diff.y - halfGridSize) / gridSize) * gridSize;
				else
					diff.y = 0;

				//--- z --------------------
				if (diff.z >= halfGridSize)
					diff.z = ((diff.z + halfGridSize) / gridSize) * gridSize;
				else if (diff.z <= -halfGridSize)
					diff.z = ((diff.z - halfGridSize) / gridSize) * gridSize;
				else
					diff.z = 0;

				}
			
			if (diff.x == 0 && diff.y == 0 && diff.z == 0) {					// Nothing to move yet
				return;
				}
			
			// Both flags are reset on each step, so a modifier only applies while it is held.
			drag_floor_ok	= true;
			drag_ceil_ok	= true;
			if ((mods & InputEvent.CTRL_MASK) != 0)					// Ctrl held, so only the floor moves
					drag_ceil_ok					= false;
			else if ((mods & InputEvent.SHIFT_MASK) != 0)					// Shift held, so only the ceiling moves
					drag_floor_ok					= false;

			// The start point moves only by the snapped amount, so any part of the move not yet
			// applied carries over to the next event.
			_dragStartPt.setLocation(_dragStartPt.x+diff.x, _dragStartPt.y+diff.y, _dragStartPt.z+diff.z);

			_dragAction.diff = diff;
			_dragAction.vertVect.clear();										// Reinitialised each drag step
			
			// Lights move at once inside doAction; sectors only add their vertexes to vertVect,
			// which has no duplicates, so a vertex shared by two selected sectors moves once.
			_map.doSelectionActions(_dragAction);

			for (Iterator it = _dragAction.vertVect.iterator(); it.hasNext(); )
				_map.moveVertexRelative((Map.Vertex)it.next(), diff, true);		// One-time applied to selection, shared vertexes
				
			_map.notifyListenersFromCachedClip();									// Transient change only!
			
			}
		else if ((mods & InputEvent.BUTTON1_MASK) != 0 && _vc.isMode(ViewControl.MODE_SELECT)) {

		//	Rubber-band select drag
		
			if (_viewSide.getType()== View2dSide.HZ_X) {
				// The band covers the whole map depth along y, so anything along the hidden axis
				// can be caught; only x and z come from the drag.
				_map.setRubberBand(
					Math.min(_dragStartPt.x, mpos.x),
					-_map.getMapSize().height / 2 + 1,
					Math.min(_dragStartPt.z, mpos.z),
					Math.abs(mpos.x - _dragStartPt.x),
					_map.getMapSize().height - 1,
					Math.abs(mpos.z - _dragStartPt.z));
				}
			else
				_map.setRubberBand(
					-_map.getMapSize().width / 2 + 1,
					Math.min(_dragStartPt.y, mpos.y),
					Math.min(_dragStartPt.z, mpos.z),
					_map.getMapSize().width - 1,
					Math.abs(mpos.y - _dragStartPt.y),
					Math.abs(mpos.z - _dragStartPt.z));
			_view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			_rubberBanding = true;
			}
		
		}

	/**
	 * The start point is recorded for every button, since both the move and the rubber band
	 * measure from it.
	 */
	public void mousePressed(MouseEvent e) {
		Point3D mpos					= screenToMap(e.getPoint());
		
		int mods						= e.getModifiers();
		_dragStartPt.setLocation(mpos);

		if (_vc.isMode(ViewControl.MODE_SELECT) && (mods & InputEvent.BUTTON2_MASK) != 0) {
			//	Initialize drag for moving stuff

			if (_map.getLastSelection() != null) {
				_view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				
				}
			
			// A middle-button press in select mode never goes on to create a light.
			return;																										// DON'T EXECUTE ANY NEW OBJECT CREATION
			}

		if (_vc.isMode(ViewControl.MODE_NEW_LIGHT)) {
			Point3D pos;
			// Snapped light source
			if (_vc.isSnapEnabled()) pos = _vc.getSnapped(mpos);
			else pos = mpos;

			Map.LightSource le;

			// Refuses a second light at the same spot and beeps instead.
			if (_map.findLight(pos) != null) {
				Toolkit.getDefaultToolkit().beep();
				return;
				}

			// Make new lightsource near mouse start drag position.
			le = new Map.LightSource();
			le.pos.setLocation(pos.x, pos.y, pos.z);
			// New lights are white at full colour, with intensity 256.
			le.r = 255; le.g = 255; le.b = 255; le.intensity = 256;

			_map.addLight(le);

			}
		}

	public void mouseReleased(MouseEvent e) {
		int mods = e.getModifiers();
		// if in select mode then finish a selection drag
		if (_rubberBanding) {
			
			Map.Element lastSel;
			// Both rectangles are built from the band before it is unset. sectorSide keeps the
			// visible horizontal axis and z, clamped to the clip range on that axis and to the
			// full map height.
			Rectangle rubberBounds = new Rectangle(_map._rubberBand[0].x, _map._rubberBand[0].y, _map._rubberBand[1].x, _map._rubberBand[1].y);
			
			Rectangle sectorSide = new Rectangle(_viewSide.getType() == View2dSide.HZ_X ? _map._rubberBand[0].x : _map._rubberBand[0].y, _map._rubberBand[0].z, _viewSide.getType() == View2dSide.HZ_X ? _map._rubberBand[1].x : _map._rubberBand[1].y, _map._rubberBand[1].z);
			sectorSide = sectorSide.intersection(new Rectangle(_viewSide.getType() == View2dSide.HZ_X ? _map._clip.x : _map._clip.y, -_map.getMapHeightZ() / 2, _viewSide.getType() == View2dSide.HZ_X ? _map._clip.width : _map._clip.height, _map.getMapHeightZ()));
			
			int clipXpWidth = _map._clip.x + _map._clip.width;
			int clipYpHeight = _map._clip.y + _map._clip.height;

			_map.unsetRubberBand();
			_rubberBanding = false;
			_view.setCursor(null);

			// Without Ctrl or Shift the band replaces the current selection; with either it
			// extends it.
			if (!e.isControlDown() && !e.isShiftDown()) {
				_map.clearSelections(true);
			}

			lastSel = _map.getLastSelection();
			// The kind of element picked follows the last selection, or, when there is none, the
			// auto-select setting.
			if ((lastSel == null && _vc.isAutoSelect(ViewControl.AUTO_SECTORS)) || (lastSel instanceof Map.Sector)) {
				Map.Sector sd;
				for (Iterator it = _map.sectors.iterator(); it.hasNext(); ) {
					sd = (Map.Sector)it.next();
					Rectangle sectBounds = sd.getBounds(0);

					if (_viewSide.getType() == View2dSide.HZ_X) {
						// Skips sectors whose plan bounds miss the clip range along the hidden
						// axis.
						if (sectBounds.y > (clipYpHeight) || sectBounds.y + (sectBounds.height) < _map._clip.y) continue;
					} else {
						if (sectBounds.x > (clipXpWidth) || sectBounds.x + (sectBounds.width) < _map._clip.x) continue;
						// In the other view the map y axis is shown horizontally, so y and height
						// are copied into x and width.
						sectBounds.x = sectBounds.y;
						sectBounds.width = sectBounds.height;
					}
					// The vertical side becomes floor to ceiling, so floor 0 and ceiling 128 give
					// y 0 and height 128, in the same z space as sectorSide.
					sectBounds.y = sd.floorHeight;										// Change to sector (and view) independant
					sectBounds.height = sd.ceilingHeight - sd.floorHeight;

					if (sectBounds.intersects(sectorSide)) {
						if (e.isControlDown()) {
							_map.toggleSelection(sd, true);
						} else {
							_map.addSelection(sd, true);
						}
					}
				}
			} else if ((lastSel == null && _vc.isAutoSelect(ViewControl.AUTO_LIGHTS)) || (lastSel instanceof Map.LightSource)) {
				// Widens the band by 16 on each side so a light close to its edge is still caught.
				sectorSide.grow(16, 16);

					Map.LightSource le;
					for (Iterator it = _map.lights.iterator(); it.hasNext(); ) {
						le = (Map.LightSource)it.next();

						if (_viewSide.getType() == View2dSide.HZ_X) {
							if ((le.pos.y < _map._clip.y || le.pos.y > clipYpHeight)) continue;
						} else {
							if ((le.pos.x < _map._clip.x || le.pos.x > clipXpWidth)) continue;
						}

						if (sectorSide.contains(_viewSide.isType(View2dSide.HZ_X) ? le.pos.x : le.pos.y, le.pos.z)) {
							if (e.isControlDown()) {
								_map.toggleSelection(le, true);
							} else {
								_map.addSelection(le, true);
							}
						}

					}

			} else if ((lastSel == null && _vc.isAutoSelect(ViewControl.AUTO_ENTITIES))) {
			}

			// With a cached clip, only the band's area is added and redrawn; otherwise a full
			// transient notification is sent.
			if (_map._isClipCached) {
				_map.addCacheClip(rubberBounds);
				_map.notifyListenersFromCachedClip();
				}
			else																			// Not cached so complete clip 
				_map.notifyListenersTransient();
			}
		else if ((_vc.isMode(ViewControl.MODE_SELECT) && (mods & InputEvent.BUTTON2_MASK) != 0)) {			// End move drag

			_view.setCursor(null);
			}
		}

	public void mouseClicked(MouseEvent e) {
		// Takes keyboard focus on click so key input reaches this view.
		if (e.getSource() instanceof Component) {
			((Component)e.getSource()).requestFocus();
			}
		Point3D mpos = screenToMap(e.getPoint());
		int mods = e.getModifiers();
		boolean ctrl = ((mods & InputEvent.CTRL_MASK) != 0);
		boolean shift = ((mods & InputEvent.SHIFT_MASK) != 0);
		boolean normal = !ctrl && !shift;
		int type = _viewSide.getType();
		int clipXpWidth = _map._clip.x + _map._clip.width;
		int clipYpHeight = _map._clip.y + _map._clip.height;

		if (_vc.isMode(ViewControl.MODE_SELECT) && (mods & InputEvent.BUTTON1_MASK) != 0) {

			// Puts the click in the view plane: visible map axis by z, the same layout as the
			// sector rectangles below.
			Point mPos = new Point(type == View2dSide.HZ_X ? mpos.x : mpos.y, mpos.z);

			// Clicks outside the clip range on the visible axis are ignored.
			if ((type ==  View2dSide.HZ_X) ? (mpos.x<_map._clip.x || mpos.x>_map._clip.x+_map._clip.width) : (mpos.y<_map._clip.y || mpos.y>_map._clip.y+_map._clip.height)) return;

			Map.Element lastSel = _map.getLastSelection();

			// Lights are tried before sectors, and the first light within 16 units (8 * 2), as
			// VMath.inRange measures it, handles the click.
			if (normal || lastSel == null || lastSel instanceof Map.LightSource) {
				Map.LightSource le;
				for (Iterator it = _map.lights.iterator(); it.hasNext(); ) {
					le = (Map.LightSource)it.next();

					if (_viewSide.getType() == View2dSide.HZ_X) {
						if ((le.pos.y < _map._clip.y || le.pos.y > clipYpHeight)) continue;
					} else {
						if ((le.pos.x < _map._clip.x || le.pos.x > clipXpWidth)) continue;
					}
					if (VMath.inRange(_viewSide.isType(View2dSide.HZ_X) ? le.pos.x : le.pos.y, le.pos.z, mPos.x, mPos.y, 8 * 2)) {
						if (ctrl)
							_map.toggleSelection(le, false);
						else if (shift)
							_map.addSelection(le, false);
						else
							_map.setSelection(le, false);
						return;
						}
					}
				// Re-read so the sector check sees the selection as it now stands.
				lastSel = _map.getLastSelection();
				}
			if (normal || lastSel == null || lastSel instanceof Map.Sector) {
				Map.Sector sd;
				for (Iterator it = _map.sectors.iterator(); it.hasNext(); ) {
					sd = (Map.Sector)it.next();

					Rectangle sectBounds = sd.getBounds(0);

					if (type == View2dSide.HZ_X) {
						if (sectBounds.y > (clipYpHeight) || sectBounds.y + (sectBounds.height) < _map._clip.y) continue;
					} else {
						if (sectBounds.x > (clipXpWidth) || sectBounds.x + (sectBounds.width) < _map._clip.x) continue;
						sectBounds.x = sectBounds.y;
						sectBounds.width = sectBounds.height;
					}
					// As in mouseReleased, the rectangle's vertical side becomes floor to ceiling
					// so it can be tested against the click in z.
					sectBounds.y = sd.floorHeight;					// Change to sector (and view) independant
					sectBounds.height = sd.ceilingHeight - sd.floorHeight;

					if (sectBounds.contains(mPos)) {
						if (ctrl)
							_map.toggleSelection(sd, false);
						else if (shift)
							_map.addSelection(sd, false);
						else
							_map.setSelection(sd, false);
						return;
						}
					}
				}
			
			// catch-all, deselect all
			if (!shift && !ctrl)
				_map.clearSelections(false);
			
			}
		}
		//	Inner class for collecting selected vertexes when moving elements in drag

		DragAction _dragAction = new DragAction() {
			// Called by _map.doSelectionActions once per selected element, with diff set by
			// mouseDragged beforehand.
			public void doAction(Map.Element elem) {

				if (elem instanceof Map.LightSource) {
					_map.moveLightRelative((Map.LightSource)elem, diff, true);
					}
				else if (elem instanceof Map.Sector) {
					Map.Sector sd = (Map.Sector)elem;

					Map.Vertex vertexes[] = sd.s_vertexes;
					for (int ti=0; ti<vertexes.length; ti++) {
						// contains keeps vertVect free of duplicates, so mouseDragged moves each
						// shared vertex once.
						if (!vertVect.contains(vertexes[ti])) vertVect.addElement(vertexes[ti]);
						}
					// Floor and ceiling shift by the same z step, unless Ctrl or Shift held one of
					// them in place.
					if (drag_floor_ok) sd.floorHeight += diff.z;
					if (drag_ceil_ok) sd.ceilingHeight += diff.z;
					}
				}
			};
	}
