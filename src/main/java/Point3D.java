import java.awt.Point;

/**
 *  A point with an extra 'z' axis.  You can get a typical 2D point from
 *  the getPoint() method.
 */
public class Point3D extends Point {
    public int		z = 0;		/**< The extra 'z' axis	*/

    /**
     * Returns this object, not a copy, so changing the result moves this point.
     */
    public Point getPoint() { return (Point)this; }
    public boolean equals( Object obj ) {
	if ( obj==this ) return true;
	if ( obj instanceof Point3D ) {
	    Point3D p = (Point3D)obj;
	    if ( this.x==p.x && this.y==p.y && this.z==p.z ) return true;
	    return false;
	}
	// A plain Point is compared on x and y only, and z is ignored.
	return super.equals( obj );
    }
    public void setLocation( Point3D p ) { setLocation( p.x, p.y, p.z ); }
    public void setLocation( int x, int y, int z ) { 
	this.x = x; this.y = y; this.z = z;
    }
    public void add( Point3D p ) {
	x += p.x; y += p.y; z += p.z;
    }
    public void divide( double factor ) {
	// Compound assignment casts back to int and truncates toward zero: x=7 divided by 2.0 gives 3.
	x /= factor; y /= factor; z /= factor;
    }
    public void multiply( double factor ) {
	this.x*=factor; this.y*=factor; this.z*=factor;
    }
    public Point3D( int x, int y, int z ) {
	super( x, y );
	this.z = z;
    }
    public Point3D() {
	super();
    }
    public Point3D( Point p ) {
	// z keeps its default of 0.
	super( p );
    }
}
