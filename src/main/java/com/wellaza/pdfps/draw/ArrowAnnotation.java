/*
 * Turns a line annotation into a filled arrow. prepare builds a seven-point polygon from the
 * line's endpoints, and draw fills that polygon in the line color. The head length, head width and
 * tip extension start as fixed values and are multiplied by the horizontal scale during prepare.
 * prepare must succeed before draw, because only prepare fills xPoints and yPoints.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

public class ArrowAnnotation extends LineAnnotation {
    private double headLength = 26.5;
    private double headWidth = 9.7;
    private double tailWidth = 11.5;

    double[] xPoints;
    double[] yPoints;

    public ArrowAnnotation(String dataType, Context k) {
        super(dataType, k);

    }

    @Override
    public boolean prepare(Source source) {
        if(super.prepare(source)) {

            fillColor = lineColor;
            headLength *= getScaleX();
            headWidth *= getScaleX();
            tailWidth *= getScaleX();

            // The direction vector runs from start to end. Dividing dx and dy by length gives a
            // unit step along the line, and (dy, -dx)/length is the perpendicular used for the
            // head and shaft widths.
            double dx = line.x2 - line.x1;
            double dy = line.y2 - line.y1;
            double length = Math.sqrt(dx * dx + dy * dy);
            // Start and end points that coincide give no direction: every offset below is then 0.
            if(length == 0) {
                length = 1;
            }
            double xTip = line.x2;
            double yTip = line.y2;
            // The head base sits headLength back from the tip, and the tip point sits tailWidth
            // past the line end. For a line from (0,0) to (100,0) at scale 1, the base is at x
            // 73.5 and the tip at x 111.5. The head corners are at y -9.7 and 9.7, and the shaft
            // edges run at plus and minus lineWidth/2 from x 0 to 73.5.
            double xAx = xTip - (dx * headLength) / length;
            double yAx = yTip - (dy * headLength) / length;
            double xTail = xTip + (dx * tailWidth) / length;
            double yTail = yTip + (dy * tailWidth) / length;
            double xCen = line.x1;
            double yCen = line.y1;
            double xSlope = headWidth / length;
            double ySlope = lineWidth / length / 2;

            // The points run in this order: the tip, one head corner, the shaft edge at the head,
            // the shaft edge at the start, the other shaft edge at the start and then at the head,
            // and the other head corner. draw relies on exactly seven entries.
            xPoints = new double[]{
                    xTail,
                    xAx + xSlope * dy,
                    xAx + ySlope * dy,
                    xCen + ySlope * dy,
                    xCen - ySlope * dy,
                    xAx - ySlope * dy,
                    xAx - xSlope * dy,
            };
            yPoints = new double[]{
                    yTail,
                    yAx - xSlope * dx,
                    yAx - ySlope * dx,
                    yCen - ySlope * dx,
                    yCen + ySlope * dx,
                    yAx + ySlope * dx,
                    yAx + xSlope * dx,
            };
            return true;
        }
        return false;
    }

    @Override
    public void draw(PdfDocument document, PdfPage page) {
        applyStyle(page);
        page.drawPolygon(xPoints, yPoints, 7, fill, false);
        page.setPenWidth(0.0001);
        drawSmoothLine(page, line.x1, line.y1, line.x1, line.y1);
    }
}
