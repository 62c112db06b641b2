/*
 * Models a cubic Bézier path piece built from the operands of a c, v or y operator, so it can be
 * sampled, split at a parameter and written back as content-stream tokens. create sends l
 * operators to a plain PathSegment and everything else here. A v curve reuses the start as its
 * first control and a y curve reuses the end as its second. split cuts the curve by de Casteljau's
 * construction, returns the first part and shrinks this object to the remainder; the private
 * constructor picks the operator that still fits the new controls.
 */
package com.wellaza.pdfps.contentclip;

import java.awt.geom.Point2D;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSFloat;

public class CurveSegment extends PathSegment
{
    private Point2D control1;
    private Point2D control2;
    private String operator;

    /**
     * An l operator name gives a straight segment; any other name is treated as a curve.
     */
    public static PathSegment create( Point2D start, List operands, Operator operator )
    {
        if ( OperatorNames.LINE_TO.equals( operator.getName() ) )
        {
            return new PathSegment( start, new Point2D.Double( ContentClipper.numberAt( operands, 2 ), ContentClipper.numberAt( operands, 1 ) ) );
        }
        else
        {
            return new CurveSegment( start, operands, operator );
        }
    }

    CurveSegment(Point2D start, List operands, Operator operator)
    {
        // Operand index 2 gives the end x and index 1 the end y, and higher indexes give earlier
        // control coordinates.
        super( start, new Point2D.Double( ContentClipper.numberAt( operands, 2 ), ContentClipper.numberAt( operands, 1 ) ) );
        this.operator = operator.getName();
        switch ( this.operator )
        {
            case OperatorNames.CURVE_TO:
                // For c, indexes 6 and 5 are the first control and 4 and 3 the second.
                this.control1 = new Point2D.Double( ContentClipper.numberAt( operands, 6 ), ContentClipper.numberAt( operands, 5 ) );
                this.control2 = new Point2D.Double( ContentClipper.numberAt( operands, 4 ), ContentClipper.numberAt( operands, 3 ) );
                break;
            case OperatorNames.CURVE_TO_V:
                // The start object itself is stored, so appendOperands later omits it.
                this.control1 = start;
                this.control2 = new Point2D.Double( ContentClipper.numberAt( operands, 4 ), ContentClipper.numberAt( operands, 3 ) );
                break;
            case OperatorNames.CURVE_TO_Y:
                this.control1 = new Point2D.Double( ContentClipper.numberAt( operands, 4 ), ContentClipper.numberAt( operands, 3 ) );
                // The end object itself is stored, so appendOperands later omits it.
                this.control2 = end;
                break;
            default:
                break;
        }
    }

    private CurveSegment( Point2D start, Point2D c1, Point2D c2, Point2D end, String operator )
    {
        super( start, end );
        this.control1 = c1;
        this.control2 = c2;

        // A control equal to the start picks v, otherwise one equal to the end picks y, otherwise
        // c. equals is exact, so the first part of a v curve stays v, because p01 then equals
        // start.
        this.operator =
                        OperatorNames.LINE_TO.equals( operator )
                                        ? OperatorNames.LINE_TO
                                        : c1.equals( start )
                                                        ? OperatorNames.CURVE_TO_V
                                                        : c2.equals( end )
                                                                        ? OperatorNames.CURVE_TO_Y
                                                                        : OperatorNames.CURVE_TO;
    }

    @Override
    protected String getOperatorName()
    {
        return operator;
    }

    @Override
    protected void appendOperands( List operands )
    {
        // c and y write the first control; v leaves it out because it coincides with start.
        if ( OperatorNames.CURVE_TO.equals( operator ) || OperatorNames.CURVE_TO_Y.equals( operator ) )
        {
            operands.add( new COSFloat( (float) control1.getX() ) );
            operands.add( new COSFloat( (float) control1.getY() ) );
        }
        // c and v write the second control; y leaves it out because it coincides with end.
        if ( OperatorNames.CURVE_TO.equals( operator ) || OperatorNames.CURVE_TO_V.equals( operator ) )
        {
            operands.add( new COSFloat( (float) control2.getX() ) );
            operands.add( new COSFloat( (float) control2.getY() ) );
        }
    }

    /**
     * Bernstein form of the cubic. At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125.
     */
    private Point2D evaluate( double t )
    {
        double oneMinusT = 1.0 - t;
        return sum(
                        scale( start, oneMinusT * oneMinusT * oneMinusT ),
                        scale( control1, 3 * t * oneMinusT * oneMinusT ),
                        scale( control2, 3 * t * t * oneMinusT ),
                        scale( end, t * t * t ) );
    }

    @Override
    protected Point2D pointAt( double t )
    {
        return evaluate( t );
    }

    @Override
    protected PathSegment split( double t )
    {
        // Three rounds of interpolation give the split point and both halves' controls. Example at
        // t = 0.5 with (0,0), (0,4), (4,4), (4,0): p01 (0,2), p12 (2,4), p23 (4,2), p012 (1,3),
        // p123 (3,3), split point (2,3), which matches evaluate(0.5).
        Point2D p01 = interpolate( start, control1, t );
        Point2D p12 = interpolate( control1, control2, t );
        Point2D p23 = interpolate( control2, end, t );

        Point2D p012 = interpolate( p01, p12, t );
        Point2D p123 = interpolate( p12, p23, t );

        Point2D splitPoint = interpolate( p012, p123, t );

        CurveSegment firstPart = new CurveSegment( start, p01, p012, splitPoint, operator );

        // end is final, so this object keeps it and becomes the tail; anyone holding this segment
        // now sees only the remainder.
        start = splitPoint;
        control1 = p123;
        // For a y curve, p23 interpolates end with itself and equals end exactly, so the y
        // operator still fits.
        control2 = p23;
        // the first control of the rest no longer lies on its start
        if ( OperatorNames.CURVE_TO_V.equals( operator ) )
        {
            operator = OperatorNames.CURVE_TO;
        }

        return firstPart;
    }
}
