/*
 * An element drawn as a single straight segment whose endpoints the layout supplies during
 * prepare. equals and toString compare and print those endpoints, and subclasses reuse the line
 * field for their own shapes.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

import java.awt.geom.Line2D;

public class LineAnnotation extends Element {
    Line2D.Double line;

    public LineAnnotation(String dataType, Context k) {
        super(dataType, k);
    }

    @Override
    public boolean prepare(Source source) {
        if(super.prepare(source)) {
            line = layout.getLine(this);
            return true;
        }
        return false;
    }

    @Override
    public void draw(PdfDocument document, PdfPage page) {
        applyStyle(page);
        drawSmoothLine(page, line.x1, line.y1, line.x2, line.y2);
    }

    @Override
    public boolean equals(Object o) {
        // Only the exact same runtime class matches, so a LineAnnotation never equals an
        // ArrowAnnotation with the same endpoints.
        if(!o.getClass().equals(this.getClass()))
            return false;

        LineAnnotation other = (LineAnnotation) o;

        // Endpoints count as equal when each coordinate differs by less than 0.01. For example, an
        // x1 of 5.004 matches 5.0, but 5.02 does not. A null line matches only another null line.
        return super.equals(o) &&
                (line == null ? other.line == null :
                nearlyEqual(line.x1, other.line.x1) &&
                        nearlyEqual(line.y1, other.line.y1) &&
                        nearlyEqual(line.x2, other.line.x2) &&
                        nearlyEqual(line.y2, other.line.y2));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (line != null ? line.hashCode() : 0);
    }

    private boolean nearlyEqual(double a, double b) {
        return Math.abs(a - b) < .01;
    }

    @Override
    public String toString() {
        // Missing endpoints print as '-' instead of throwing.
        return "[" + "lw:" + lineWidth + ",lc:" + lineColor + ",fc:" + fillColor
                + ",x1:" + (line == null ? "-" : line.x1)
                + ",y1:" + (line == null ? "-" : line.y1)
                + ",x2:" + (line == null ? "-" : line.x2)
                + ",y2:" + (line == null ? "-" : line.y2)
                + ",dt:" + dataType
                + "]";
    }
}
