/**
 * Static 2D geometry helpers on plain coordinates: lengths, distances, pick tests, normals, cross
 * products, turn angles and point-to-segment distance. The methods are independent apart from
 * reusing square, length, distance and crossProductMag.
 */
public class VMath {

  public static double square( double t ) {
    return (t*t);
  }

  public static double length(double x, double y) {
    return Math.sqrt( square(x) + square(y) );
  }

  /**
   * A cheap per-axis rejection runs before the square root. For example, (0,0) and (3,4) with
   * pickdist 5 pass the box check, then a distance of 5 <= 5 gives true.
   */
  public static boolean inRange( double x0, double y0, double x1, double y1, double pickdist ) {
    if ((Math.abs( x0 - x1 ) > pickdist) ||
        (Math.abs( y0 - y1 ) > pickdist)) return false;

    return (distance( x0, y0, x1, y1 ) <= pickdist);

  }

  public static double distance( double x0, double y0,
                                 double x1, double y1 ) {
    return Math.sqrt( square(x0-x1) + square(y0-y1) );
  }

  /**
   * Rotates a quarter turn clockwise in y-up axes: (1,0) gives (0,-1).
   */
  public static int [] normal(int x, int y) {
    return new int []{ y, -x };
  }

  public static void unitNormal(int x, int y, double[] ret) {
    double len = length(x,y);

    ret[0] = (double)(y) / len;
    ret[1] = -(double)(x) / len;
  }

  public static void unitVector(int x, int y, double[] ret) {
    double len = length(x,y);

    ret[0] = (double)(x) / len;
    ret[1] = (double)(y) / len;
  }

  public static double crossProductMag(int x0, int y0, int x1, int y1) {
    return (x0*y1 - x1*y0);
  }

  public static double crossProductMagPolyline(int x0, int y0,
                                               int x1, int y1,
                                               int x2, int y2) {
    return crossProductMag(x1-x0,y1-y0,x2-x1,y2-y1);
  }

  /**
   * Gives the turn at the middle point, between edge p0->p1 and edge p1->p2.
   */
  public static double angle(int x0, int y0, int x1, int y1, int x2, int y2) {
    return angle(x1-x0,y1-y0,x2-x1,y2-y1);
  }

  // angle between two vectors in degrees
  public static double angle( int ux, int uy, int vx, int vy ) {

System.out.println( "     angle : " + ux + ", " + uy + ", " + vx + ", " + vy );

    // The difference is not normalized, so results lie between -360 and 360: u=(1,0), v=(0,1)
    // gives 90, and swapping them gives -90.
    return Math.toDegrees(Math.atan2(vy,vx) - Math.atan2(uy,ux));

  }

  
  // returns infinity if constrained and the projection falls outside the segment
  public static double distFromLine( int px, int py,
                                     int x0, int y0, int x1, int y1,
				     boolean constrain ) {
    if ((x0 == x1) && (y0 == y1)) { // special case
      return distance( px,py, x0,y0 );
    }

    // u is the projection parameter, 0 at (x0,y0) and 1 at (x1,y1). The point (5,5) on segment
    // (0,0)-(10,0) gives u = 50/100 = 0.5 and a distance of 5.
    double u = 
      ((px-x0)*(x1-x0) + (py-y0)*(y1-y0)) / (square(x1-x0) + square(y1-y0));

    if (constrain) {
      if ((u < 0) || (u > 1)) return java.lang.Double.POSITIVE_INFINITY;
    }

    double inter[] = new double[2];
    inter[0] = x0 + u*(x1-x0);
    inter[1] = y0 + u*(y1-y0);

    return distance( inter[0], inter[1], px, py );
  }




}
