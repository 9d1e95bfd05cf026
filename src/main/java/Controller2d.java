/*
 * Base for mouse controllers of a 2D map view: subclasses convert screen points into map
 * coordinates and handle presses, drags, clicks and moves. setView supplies the view and its view
 * control, and setMap supplies the map. mouseEntered uses both the view and the view control, so
 * setView has to be called before mouse events arrive. Entering a view gives it keyboard focus and
 * makes this controller current for the view control's info display; leaving clears that.
 */
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

//=========================================================================

//-----------------------------------------------------------------------------
public abstract class Controller2d 
    implements MouseMotionListener, MouseListener
{
    protected Map _map;
    protected ViewControl _vc;
    protected Point3D _dragStartPt = new Point3D();
    protected boolean _rubberBanding = false;
    protected View2d _view = null;

    //------------------------------------------------------------------
    public abstract Point3D screenToMap( Point3D screenCoords);

    public  Point3D screenToMap( Point p) {
        // Wraps the AWT point in a Point3D and defers to the subclass conversion.
        return screenToMap( new Point3D(p));
    }
    //------------------------------------------------------------------
    protected  abstract class DragAction implements Map.ElementAction{
        /**
         * An element action carrying the Point3D diff and the vector vertVect for subclass code to
         * use in doAction on each map element.
         */
        Point3D diff;
        Vector vertVect = new Vector();
        public  abstract void doAction( Map.Element e);

        DragAction() {}
    }

    //------------------------------------------------------------------
    void setView( ViewControl vc, View2d view) { _vc = vc; _view = view;}
    //------------------------------------------------------------------
    void setMap( Map map) {_map = map; }

    //------------------------------------------------------------------
    public void mouseEntered( MouseEvent e) {
        _view.requestFocus();
        _vc.setInfoCurrent( _view,this);
    }
    //------------------------------------------------------------------
    public void mouseExited( MouseEvent e) { _vc.setInfoCurrent( null,null);}
    //------------------------------------------------------------------
    public  abstract void mouseMoved( MouseEvent e);
    //------------------------------------------------------------------
    public  abstract void mouseDragged( MouseEvent e);
    //------------------------------------------------------------------
    public  abstract void mousePressed( MouseEvent e);
    //------------------------------------------------------------------
    public  abstract void mouseReleased( MouseEvent e);
    //------------------------------------------------------------------
    public  abstract void mouseClicked( MouseEvent e);
    //------------------------------------------------------------------
}
