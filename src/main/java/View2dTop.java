/*
 * Renders a top-down 2D editor view of the map: sectors, lines, vertices and light sources, plus
 * selection highlights, grid, in-progress points, map-clip markers and XOR overlays. paint sets
 * speed-oriented rendering hints, scales by _zoom and applies _displayTransform, narrows the clip
 * to the map and to _map._clip, then draws each layer in a fixed back-to-front order. Selection
 * highlights go through DrawSelected callbacks handed to _map.doSelectionActions, which share a
 * Graphics field set right before each use. paint clears the overlay flags and then calls
 * drawTransient, which uses them to redraw the XOR overlays. mapChanged turns a map-space
 * rectangle into panel pixels and repaints only that area.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Iterator;

import javax.swing.JMenu;

public final class View2dTop extends View2d
{
    // Work variables
    private double[] normal = new double[2];
    private double[] perp = new double[2];
    private int[] arrowPts = new int[4];
    private int[] midPt = new int[2];

    // Scrolls the view to the map center, or to the selection when requested -
    // either the center of all selections or the last selection only
    public void centerView( boolean fromSelection, boolean allSelections )
    {
        if( _scroll != null )
        {
            Dimension vpSize = _scroll.getViewport().getExtentSize();

            // Scroll position that puts the panel center in the middle of the viewport, e.g. a
            // 2000x1600 panel in an 800x600 viewport gives (600, 500).
            Point centerPt = new Point( (_panelSize.width - vpSize.width) / 2,
                (_panelSize.height - vpSize.height) / 2 );

            Point scrollPt = new Point();

            // Without a selection, or if the last selection is null, scrollPt stays (0,0) and the
            // view centers on the map origin.
            if( fromSelection )
            {
                if( allSelections )
                {
                    // Center everything selected
                    scrollPt = _map.findSelectionsCenter();
                } else
                {
                    // Center the last selection
                    Map.Element selection = _map.getLastSelection();
                    if( selection != null )
                    {
                        scrollPt = selection.getCenterPoint();
                    }
                }

                // Selection coordinates are in map units, so they are scaled to pixels before
                // being offset from the center.
                scrollPt.x *= _zoom;
                scrollPt.y *= _zoom;
            }

            scrollPt.x += centerPt.x;
            // The y offset is subtracted because map y runs opposite to screen y; a selection at
            // (100, 50) with zoom 2 and centerPt (600, 500) yields (800, 400).
            scrollPt.y = centerPt.y - scrollPt.y;
            // Clamps to the range [0, panel - viewport]; if the viewport is larger than the panel,
            // min gives a negative value and max turns it into 0.
            scrollPt.x = Math.min( _panelSize.width - vpSize.width, scrollPt.x );
            scrollPt.x = Math.max( 0, scrollPt.x );
            scrollPt.y = Math.min( _panelSize.height - vpSize.height, scrollPt.y );
            scrollPt.y = Math.max( 0, scrollPt.y );

            _scroll.getViewport().setViewPosition( scrollPt );
        }
    }

    /**
     * The map size also serves as the origin offset that mapChanged uses to convert coordinates.
     */
    public Dimension getMapSliceSize()
    {
        return _map.getMapSize();
    }

    // Draws the XOR overlays: transient clip, rubber band and transient line
    void drawTransient( Graphics g )
    {
        // The superclass overlays are drawn first.
        super.drawTransient( g );

        // XOR drawing toggles pixels, so the transient clip is drawn only once until paint resets
        // transClipDrawn; drawing it a second time would erase it.
        if( !transClipDrawn && _map._transClip != null )
        {
            lastTransClip.setBounds( _map._transClip );
            g.setXORMode( RUBBER_COLOR );
            g.drawRect( _map._transClip.x, _map._transClip.y, _map._transClip.width, _map._transClip.height );
            transClipDrawn = true;
            g.setPaintMode();
        }

        if( _map._rubberBand != null )
        {
            // The second rubber-band point is used as the width and height, not as the opposite
            // corner.
            Rectangle band = new Rectangle( _map._rubberBand[0].x, _map._rubberBand[0].y, _map._rubberBand[1].x, _map._rubberBand[1].y );
            lastRubberBand.setBounds( band );
            g.setXORMode( RUBBER_COLOR );
            g.drawRect( lastRubberBand.x, lastRubberBand.y, lastRubberBand.width, lastRubberBand.height );
            // The band is drawn on every call whether or not rubberBandDrawn is already set.
            rubberBandDrawn = true;
            g.setPaintMode();
        }

        // XOR-drawing the previous line again restores the original pixels, which erases the old
        // transient line before the new one goes down.
        if( transDrawn )
        {
            g.setXORMode( Color.white );
            g.drawLine( lastTrans[0].x, lastTrans[0].y, lastTrans[1].x, lastTrans[1].y );
            transDrawn = false;
            g.setPaintMode();
        }

        if( _map.drawTransient )
        {
            g.setXORMode( Color.white );
            g.drawLine( _map.tranPts[0].x, _map.tranPts[0].y, _map.tranPts[1].x, _map.tranPts[1].y );
            g.setPaintMode();
            // The endpoints are copied so the next call can erase exactly this line even if
            // tranPts has changed by then.
            transDrawn = true;
            lastTrans[0].setLocation( _map.tranPts[0] );
            lastTrans[1].setLocation( _map.tranPts[1] );
        }
    }

    // Draws a single light source
    private final void drawLight( Graphics g, Map.LightSource l )
    {
        // Two concentric circles of radius 8 and 4 centered on the light's position.
        g.drawOval( l.pos.x - 8, l.pos.y - 8, 16, 16 );
        g.drawOval( l.pos.x - 4, l.pos.y - 4, 8, 8 );
    }

    // Draws a line with specified color
    void drawMapLine( Graphics g, Map.Line l, Color c )
    {
        g.setColor( c );
        g.drawLine( l.verts[0].x, l.verts[0].y, l.verts[1].x, l.verts[1].y );
        // The arrowhead, side markers and midpoint tick are all positioned from this normal.
        VMath.unitNormal( l.verts[1].x - l.verts[0].x, l.verts[1].y - l.verts[0].y, normal );
        if( _showLineArrowsItem.isSelected() )
        {
            // perp is normal rotated a quarter turn; each arrowhead point lies 12 units back along
            // perp and 8 units to one side along normal, e.g. normal (0,1) at end (100,50) gives
            // (112,58) and (112,42).
            perp[0] = -normal[1];
            perp[1] = normal[0];

            arrowPts[0] = (int)(l.verts[1].x - perp[0]*12 + normal[0]*8);
            arrowPts[1] = (int)(l.verts[1].y - perp[1]*12 + normal[1]*8);
            arrowPts[2] = (int)(l.verts[1].x - perp[0]*12 - normal[0]*8);
            arrowPts[3] = (int)(l.verts[1].y - perp[1]*12 - normal[1]*8);

            // Draw the arrowhead
            g.drawLine( l.verts[1].x, l.verts[1].y, arrowPts[0], arrowPts[1] );
            g.drawLine( l.verts[1].x, l.verts[1].y, arrowPts[2], arrowPts[3] );
        }

        if( _showSidesItem.isSelected() )
        {
            // Each present side gets a parallel marker 3 units off the line: side 0 on the +normal
            // side, side 1 on the -normal side.
            if( l.line_sides[0] != null )
            {
                double[][] side = new double[][] { new double[] { l.verts[0].x+normal[0]*3,l.verts[0].y+normal[1]*3 },
                    new double[] { l.verts[1].x+normal[0]*3,l.verts[1].y+normal[1]*3 } };
                g.setColor( SIDE_COLOR );
                g.drawLine( (int)side[0][0], (int)side[0][1], (int)side[1][0], (int)side[1][1] );
            }
            if( l.line_sides[1] != null )
            {
                double[][] side = new double[][] { new double[] { l.verts[0].x-normal[0]*3,l.verts[0].y-normal[1]*3 },
                    new double[] { l.verts[1].x-normal[0]*3,l.verts[1].y-normal[1]*3 } };
                g.setColor( SIDE_COLOR );
                g.drawLine( (int)side[0][0], (int)side[0][1], (int)side[1][0], (int)side[1][1] );
            }
            // Drawing the sides changed the color, so c is restored here to draw the midpoint tick
            // in the line's own color.
            g.setColor( c );
        }

        // Draw the normal tick at the midpoint
        midPt[0] = (l.verts[1].x + l.verts[0].x)/2;
        midPt[1] = (l.verts[1].y + l.verts[0].y)/2;
        g.drawLine( midPt[0], midPt[1], (int)(midPt[0]+normal[0]*10), (int)(midPt[1]+normal[1]*10) );
    }

    /**
     * Fills selected sectors with one of four colors, chosen by the alpha-fill option and by
     * whether the sector has _special set; elements that are not sectors are ignored.
     */
    DrawSelected _drawSelectedSectsAction = new DrawSelected()
    {
        public void doAction( Map.Element e )
        {
            if( e instanceof Map.Sector )
            {
                Map.Sector sect = (Map.Sector)e;
                Color fill = _fillSectAlphaItem.isSelected() ? (sect._special != null ? SELECTED_SPEC_SECT_FILL_ALPHA : SELECTED_SECT_FILL_ALPHA) :
                                    (sect._special != null ? SELECTED_SPEC_SECT_FILL : SELECTED_SECT_FILL);
                g.setColor( fill );
                g.fillPolygon( sect.getPolygon() );
            }
        }
    };
    
    DrawSelected _drawSelectedLinesAction = new DrawSelected()
    {
        public void doAction( Map.Element e )
        {
            if( e instanceof Map.Line )
            {
                Map.Line l = (Map.Line)e;
                // Lines with a _script get the special selected color.
                drawMapLine( g, l, l._script == null ? SELECTED_COLOR : SPEC_LINE_SELECTED_COLOR );
            }
        }
    };

    DrawSelected _drawSelectedVertsAction = new DrawSelected()
    {
        public void doAction( Map.Element e )
        {
            if( e instanceof Map.Vertex )
            {
                Map.Vertex vtx = (Map.Vertex)e;
                // 8x8 square centered on the vertex; the caller sets the color before running this
                // action.
                g.fillRect( vtx.x - 4, vtx.y - 4, 8, 8 );
            }
        }
    };

    DrawSelected _drawSelectedLightsAction = new DrawSelected()
    {
        public void doAction( Map.Element e )
        {
            if( e instanceof Map.LightSource ) drawLight( g, (Map.LightSource)e );
        }
    };

    /**
     * g must be assigned before an instance is passed to doSelectionActions; paint does this each
     * time, since the field is shared by every use of the instance.
     */
    protected abstract class DrawSelected implements Map.ElementAction
    {
        Graphics g;
        
        public abstract void doAction( Map.Element e );

        DrawSelected() {}
    }
    
    // The main paint method
    public void paint( Graphics G )
    {
        // Switch all rendering mode to speed not quality
        Graphics2D g = (Graphics2D)G;
        // Every hint favors speed and antialiasing is turned off, which keeps redraws quick while
        // editing.
        g.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED );
        g.setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED );
        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
        g.setRenderingHint( RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED );
        g.setStroke( nilStroke );
        
        // The superclass paints before the zoom and display transform are applied, so its drawing
        // stays in panel space.
        super.paint( g );
        Rectangle mapRect = _map.getMapRect();

        // After scale and transform, getClipBounds is in map coordinates, which is what lets it be
        // intersected with the map rectangle.
        g.scale( _zoom, _zoom );
        g.transform( _displayTransform );
        Rectangle clip = g.getClipBounds().intersection( mapRect );
        // Layers are limited to clipOrig, the part of the map inside _map._clip; the wider clip is
        // used later to draw the clip-edge markers.
        Rectangle clipOrig = clip.intersection( _map._clip );

        // An empty clip skips all drawing, including the transient overlays.
        if (clip.isEmpty())
        {
            System.out.println( " 2d top clip is ZERO" );
        } else
        {
            Map.Element element;

            // Restrict drawing to the map clip
            g.setClip( clipOrig );

            if( _showGridItem.isSelected() && _gridUnderItem.isSelected() ) drawGrid( g );

            // Right and bottom clip edges used by the cull tests below.
            int clipRight = clipOrig.x + clipOrig.width;
            int clipBottom = clipOrig.y + clipOrig.height;

            // Draw the sectors
            Map.Element lastTarget = _map.getLastSelection();
            // Selection highlights are drawn only for elements whose exact class matches the last
            // selection's class; an exact == comparison is used, so subclasses do not match.
            Class lastTargetClass = lastTarget != null ? lastTarget.getClass() : null;
            
            if( _fillSectItem.isSelected() )
            {
                Color fill = _fillSectAlphaItem.isSelected() ? SECT_FILL_ALPHA : SECT_FILL;
                g.setColor( fill );
                // Unselected sectors only; special sectors switch color briefly and then restore
                // the shared fill.
                for( Iterator i = _map.sectors.iterator(); i.hasNext(); )
                {
                    element = (Map.Element)i.next();
                    if( !element.isSelected )
                    {
                        Map.Sector sect = (Map.Sector)element;
                        if( sect._special != null )
                        {
                            g.setColor( _fillSectAlphaItem.isSelected() ? SPEC_SECT_FILL_ALPHA : SPEC_SECT_FILL );
                            g.fillPolygon( sect.getPolygon() );
                            g.setColor( fill );
                        } else
                        {
                            g.fillPolygon( sect.getPolygon() );
                        }
                    }
                }
            }
            
            if( Map.Sector.class == lastTargetClass )
            {
                _drawSelectedSectsAction.g = g;
                _map.doSelectionActions( _drawSelectedSectsAction );
            }

            if( _showLinesItem.isSelected() )
            {
                // Draw the lines
                for( Iterator i = _map.lines.iterator(); i.hasNext(); )
                {
                    element = (Map.Element)i.next();
                    Map.Line l = (Map.Line)element;

                    // Don't draw if culled
                    if( (l.verts[0].x < clipOrig.x && l.verts[1].x < clipOrig.x )
                    || (l.verts[0].y < clipOrig.y && l.verts[1].y < clipOrig.y)
                    || (l.verts[0].x > clipRight && l.verts[1].x > clipRight)
                    || (l.verts[0].y > clipBottom && l.verts[1].y > clipBottom )) continue;

                    if( !l.isSelected )
                    {
                        drawMapLine( g, l, l._script == null ? LINE_COLOR : SPEC_LINE_COLOR );
                    }
                }
            }

            if( Map.Line.class == lastTargetClass )
            {
                _drawSelectedLinesAction.g = g;
                _map.doSelectionActions( _drawSelectedLinesAction );
            }

            if( _showVertsItem.isSelected() )
            {
                // Draw the vertexes
                g.setColor( VERTS_COLOR );
                for( Iterator i = _map.vertexes.iterator(); i.hasNext(); )
                {
                    element = (Map.Element)i.next();
                    Map.Vertex vtx = (Map.Vertex)element;
                    // Inclusive bounds test; unlike the other layers, this loop draws vertices
                    // whether or not they are selected.
                    if( vtx.x >= clipOrig.x && vtx.y >= clipOrig.y && vtx.x <= clipRight && vtx.y <= clipBottom )
                        g.fillRect( vtx.x - 4, vtx.y - 4, 8, 8 );
                }
            }

            if( Map.Vertex.class == lastTargetClass )
            {
                _drawSelectedVertsAction.g = g;
                g.setColor( SELECTED_COLOR );
                _map.doSelectionActions( _drawSelectedVertsAction );
            }

            // Draw the light sources
            g.setColor( LIGHT_SOURCE_COLOR );
            for( Iterator i = _map.lights.iterator(); i.hasNext(); )
            {
                Map.LightSource l = (Map.LightSource)i.next();
                // Lights are culled by their center only, and selected ones are left to the
                // highlight pass.
                if( l.pos.x >= clipOrig.x && l.pos.y >= clipOrig.y && l.pos.x <= clipRight && l.pos.y <= clipBottom
                && !l.isSelected ) drawLight( g, l );
            }

            if( Map.LightSource.class == lastTargetClass )
            {
                _drawSelectedLightsAction.g = g;
                g.setColor( SELECTED_COLOR );
                _map.doSelectionActions( _drawSelectedLightsAction );
            }

            if( _showGridItem.isSelected() && _gridOverItem.isSelected() ) drawGrid( g );

            // Draw point in progress lines
            if( _map.numPtsInProg > 0 )
            {
                g.setColor( NEW_LINE_COLOR );
                g.drawPolyline( _map.ptsInProg[0], _map.ptsInProg[1], _map.numPtsInProg );
                if( _map.numPtsInProg >= 3 )
                {
                    g.setColor( NEW_SECT_DEFAULT_LINE_COLOR );
                    g.drawLine( _map.ptsInProg[0][0], _map.ptsInProg[1][0], _map.ptsInProg[0][_map.numPtsInProg - 1],
                        _map.ptsInProg[1][_map.numPtsInProg - 1] );
                    g.setColor( NEW_LINE_COLOR );
                }
                for( int i = 0; i < _map.numPtsInProg; i++ )
                    g.fillRect( _map.ptsInProg[0][i] - 4, _map.ptsInProg[1][i] - 4, 8, 8 );
            }

            // A full repaint has wiped the XOR overlays, so the flags are cleared and
            // drawTransient draws them fresh rather than erasing them.
            transDrawn = false;
            rubberBandDrawn = false;
            transClipDrawn = false;

            // Show the map clip rectangle
            g.setClip( clip );
            g.setColor( Color.yellow );
            clipRight = _map._clip.x + _map._clip.width;
            clipBottom = _map._clip.y + _map._clip.height;
            g.drawLine( _map._clip.x, clip.y, _map._clip.x, clip.y + clip.height );
            g.drawLine( clipRight, clip.y, clipRight, clip.y + clip.height );
            g.drawLine( clip.x, _map._clip.y, clip.x + clip.width, _map._clip.y );
            g.drawLine( clip.x, clipBottom, clip.x + clip.width, clipBottom );

            // Redraw transient lines if necessary
            drawTransient( g );
        }
    }

    public View2dTop( JMenu menu )
    {
        super( menu );
    }

    public void mapChanged( Rectangle bounds )
    {
        if( bounds != null )
        {
            Dimension size = getMapSliceSize();
            // Moves the origin to the map center, flips y and applies zoom; with size 1000x800,
            // bounds (10,20,30,40) and zoom 2 this gives (1020,680,60,80), which grow turns into
            // (1018,678,64,84).
            bounds = new Rectangle( (int)((bounds.x + size.width / 2) * _zoom),
                (int)((-bounds.y - bounds.height + size.height / 2) * _zoom),
                    (int)(bounds.width * _zoom),
                    (int)(bounds.height * _zoom) );
            // The 2-pixel margin keeps rounding from leaving edge pixels unrepainted.
            bounds.grow( 2, 2 );
            repaint( bounds );
        } else
        {
            // Null bounds mean the whole view is repainted.
            repaint();
        }
    }
}
