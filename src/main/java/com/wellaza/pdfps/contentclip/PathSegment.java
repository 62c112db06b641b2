/*
 * Models a straight path piece between two points that can be written back as content-stream
 * tokens and cut where it crosses a set of clip rectangles; CurveSegment overrides the sampling,
 * splitting and operand hooks. findCrossings samples the piece along its parameter, refines each
 * inside/outside change by bisection and splits there. split moves start forward, so this object
 * always holds the remaining tail. appendSegment, moveTo and appendConnection write into a shared
 * token list, inserting m only where pieces don't meet within the tolerance.
 */
package com.wellaza.pdfps.contentclip;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.util.Matrix;

public class PathSegment
{
    protected final Point2D end;
    protected Point2D start;
    /**
     * With a step of 0.03, sampling visits about 34 parameters from 0 to roughly 0.99; points
     * within 0.01 on both axes count as the same point.
     */
    private static double STEP = 0.03;
    private static double TOLERANCE = 0.01;
    /**
     * Four halvings shrink a 0.03 bracket to about 0.0019 before the split is made at its middle.
     */
    private int iterations = 4;

    PathSegment(Point2D start, Point2D end)
    {
        this.start = start;
        this.end = end;
    }

    protected String getOperatorName()
    {
        return OperatorNames.LINE_TO;
    }

    public Point2D getEnd()
    {
        return end;
    }

    /**
     * Writes m only when start is not near lastEnd, then any control operands, the end coordinates
     * as floats and finally the operator, since content streams put operands before their
     * operator.
     */
    public void appendSegment( List contents, Point2D lastEnd )
    {
        if ( !isNear( start, lastEnd ) )
        {
            moveTo( contents, start );
        }

        appendOperands( contents );
        contents.add( new COSFloat( (float) end.getX() ) );
        contents.add( new COSFloat( (float) end.getY() ) );
        contents.add( Operator.getOperator( getOperatorName() ) );
    }

    protected void appendOperands( List contents )
    {}

    public static void moveTo( List contents, Point2D start )
    {
        // Drops an m already at the end, so consecutive moves collapse into the last one.
        removeTrailingMove( contents );
        contents.add( new COSFloat( (float) start.getX() ) );
        contents.add( new COSFloat( (float) start.getY() ) );
        contents.add( Operator.getOperator( OperatorNames.MOVE_TO ) );
    }

    public static void removeTrailingMove( List contents )
    {
        // A move needs x, y and the operator, so lists shorter than three entries are left alone.
        if ( contents.size() < 3 ) {return;}

        Object last = contents.get( contents.size() - 1 );
        if ( last instanceof Operator && OperatorNames.MOVE_TO.equals( ( (Operator) last ).getName() ) )
        {
            //remove move
            contents.remove( contents.size() - 1 );
            //remove y
            contents.remove( contents.size() - 1 );
            //remove x
            contents.remove( contents.size() - 1 );
        }
    }

    public void appendConnection( List contents, PathSegment nextSegment )
    {
        //if next point is same, just continue - else move
        if ( nextSegment == null || !isNear( end, nextSegment.end ) )
        {
            moveTo( contents, end );
        }
    }

    public static boolean isNear(Point2D start, Point2D lastEnd)
    {
        double deltaX = start.getX() - lastEnd.getX();
        double deltaY = start.getY() - lastEnd.getY();
        // The comparisons are strict, so a difference of exactly 0.01 on either axis is not near.
        // Example: (1.005,2) is near (1,2), but (1.02,2) is not.
        return deltaX < TOLERANCE && deltaX > -TOLERANCE && deltaY < TOLERANCE && deltaY > -TOLERANCE;
    }

    /**
     * Returns the parts whose samples lie outside every clip. The result is null when no sample is
     * inside, an empty list when the piece starts inside and ends inside without any outside part
     * having been kept, and otherwise the outside parts in order. When the last sample is outside,
     * the list ends with this object's remaining tail.
     */
    public List<PathSegment> findCrossings( List<Rectangle2D.Double> clips, Matrix ctm, float pageHeight )
    {
        List<PathSegment> segments = new ArrayList<>( 2 );
        boolean previousInside = false;
        boolean crossed = false;
        double previousTestPoint = 0;
        for ( double testPoint = 0.0; testPoint <= 1.0; testPoint += STEP )
        {
            boolean startInside = isInside( clips, testPoint, ctm, pageHeight );

            if ( startInside != previousInside && testPoint > 0 )
            {
                crossed = true;

                PathSegment partBeforeCrossing = bisect( clips, previousTestPoint, testPoint, startInside, ctm, pageHeight );
                // split moved start to the crossing, so parameter 0 is now the crossing point;
                // sampling restarts from there, and the next sample lies 0.03 along the tail.
                testPoint = 0;
                // Only an outside-to-inside change keeps the part just cut off, which lay outside;
                // the part cut at an inside-to-outside change is dropped.
                if ( startInside ) {segments.add( partBeforeCrossing );}
            }
            previousInside = startInside;
            previousTestPoint = testPoint;
        }

        //last point
        if ( crossed && !previousInside )
        {
            segments.add( this );
        }
        else if ( previousInside || !segments.isEmpty() )
        {
            return segments;
        }
        else
        {
            //no crossing
            return null;
        }

        return segments;

    }

    private boolean isInside( List<Rectangle2D.Double> clips, double testPoint, Matrix ctm, float pageHeight )
    {
        Point2D testPt = pointAt( testPoint );

        Point2D.Float deviceTestPt = ctm.transformPoint( (float) testPt.getX(), (float) testPt.getY() );

        for ( Rectangle2D.Double clipRect : clips )
        {
            // Device y is flipped against pageHeight before the test, so clip rectangles use y
            // measured down from the top; being inside any one rectangle is enough. Example: with
            // a height of 792, device y 700 is tested as 92.
            if ( clipRect.contains( deviceTestPt.getX(), pageHeight - deviceTestPt.getY() ) )
            {
                return true;
            }
        }

        return false;
    }

    private PathSegment bisect( List<Rectangle2D.Double> clips, double previousIn, double testPoint, boolean startInside, Matrix ctm, float pageHeight )
    {
        // Keeps the bracket around the change. A midpoint in the same state as testPoint moves
        // testPoint inward; otherwise previousIn moves up. Example: 0.30–0.33 with the change at
        // 0.32 narrows to 0.315–0.33, then 0.315–0.3225, and so on.
        for ( int i = 0; i < iterations; i++ )
        {
            double halfPoint = ( previousIn + testPoint ) / 2.0;
            if ( startInside == isInside( clips, halfPoint, ctm, pageHeight ) )
            {
                testPoint = halfPoint;
            }
            else
            {
                previousIn = halfPoint;
            }
        }
        // split mutates this segment: the returned piece runs from the old start to the crossing,
        // and this object now begins at the crossing.
        return split( ( previousIn + testPoint ) / 2.0 );
    }

    protected PathSegment split( double testPoint )
    {
        Point2D splitPoint = interpolate( start, getEnd(), testPoint );

        Point2D oldStart = start;
        start = splitPoint;
        return new PathSegment( oldStart, splitPoint );
    }

    protected Point2D pointAt( double testPoint )
    {
        return interpolate( start, end, testPoint );
    }

    protected static Point2D interpolate( Point2D start, Point2D end, double timeDistance )
    {
        // Computes start + (end − start)·t; for example, (0,0) to (10,4) at 0.25 gives (2.5,1).
        return sum( scale( sum( end, scale( start, -1.0 ) ), timeDistance ), start );
    }

    protected static Point2D sum( Point2D... points )
    {
        double xSum = 0;
        double ySum = 0;
        for ( Point2D point : points )
        {
            xSum += point.getX();
            ySum += point.getY();
        }

        return new Point2D.Double( xSum, ySum );
    }

    /**
     * The primitive double arguments are autoboxed into the Double parameter.
     */
    protected static Point2D scale( Point2D point, Double multiplier )
    {
        return new Point2D.Double( point.getX() * multiplier, point.getY() * multiplier );
    }
}
