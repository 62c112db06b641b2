/*
 * Grows an axis-aligned rectangle so that it encloses every point passed in. The first point
 * yields a zero-size rectangle at that point, and getBounds returns null until reset or include
 * has run once.
 */
package com.wellaza.pdfps.contentclip;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class BoundsTracker
{
    private Rectangle2D.Double bounds;

    public Rectangle2D.Double getBounds()
    {
        return bounds;
    }

    public void reset( Point2D point )
    {
        if ( bounds == null )
        {
            bounds = new Rectangle2D.Double();
        }
        bounds.setRect( point.getX(), point.getY(), 0, 0 );
    }

    public void include( Point2D point )
    {
        if ( bounds == null )
        {
            reset( point );
            return;
        }
        // contains is false on the right and bottom edges and for a zero-size rectangle, so such
        // points fall through to the growth steps, which then add nothing on those edges.
        if ( bounds.contains( point ) ) {return;}

        double newLeft = this.bounds.getX();
        double newTop = this.bounds.getY();
        double newWidth = this.bounds.getWidth();
        double newHeight = this.bounds.getHeight();

        // Each side grows independently. Example: bounds (0,0,10,5) with point (-2,7) moves the
        // left edge to -2 and widens by 2 to 12. The point lies below maxY 5, so the height grows
        // by 2 to 7, giving (-2,0,12,7).
        if ( point.getX() < this.bounds.getX() )
        {
            newWidth += this.bounds.getX() - point.getX();
            newLeft = point.getX();
        }
        if ( point.getY() < this.bounds.getY() )
        {
            newHeight += this.bounds.getY() - point.getY();
            newTop = point.getY();
        }
        if ( point.getX() > this.bounds.getMaxX() )
        {
            newWidth += point.getX() - this.bounds.getMaxX();
        }
        if ( point.getY() > this.bounds.getMaxY() )
        {
            newHeight += point.getY() - this.bounds.getMaxY();
        }

        bounds.setRect( newLeft, newTop, newWidth, newHeight );
    }

}
