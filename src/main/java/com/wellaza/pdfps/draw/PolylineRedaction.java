/*
 * Draws an element as an open polyline through the points in its layout. prepare must run first:
 * it runs the base preparation, then turns each point into page coordinates held in two parallel
 * arrays. draw applies the element's style, sets pen join, cap and miter limit, and strokes
 * through pointCount points.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class PolylineRedaction extends Element {
    private static final int MITER_LIMIT = 4;
    private double[] xs;
    private double[] ys;
    private int pointCount;

    public PolylineRedaction(final String dataType, final Context source) {
        super(dataType, source);
    }

    @Override
    public boolean prepare(final Source mappingInput) {
        if (!super.prepare(mappingInput)) {
            return false;
        }
        final JsonArray points = layout.getPoints();
        // With a null or empty points array, the arrays and pointCount keep their earlier values
        // and prepare still returns true.
        if (points != null && points.size() > 0) {
            pointCount = points.size();
            xs = new double[pointCount];
            ys = new double[pointCount];
            for (int i = 0; i < pointCount; i++) {
                final JsonObject point = points.get(i).getAsJsonObject();
                // Each coordinate is scaled, then shifted by the page bounds origin; e.g. x 10
                // with scaleX 2 and a page bounds x of 5 gives 15.
                xs[i] = point.get("x").getAsDouble() * getScaleX() - pageBounds.getX();
                ys[i] = point.get("y").getAsDouble() * getScaleY() - pageBounds.getY();
            }
        }
        return true;
    }

    @Override
    public void draw(final PdfDocument document, final PdfPage page) {
        applyStyle(page);
        page.setPenJoinStyle(0);
        page.setPenCapStyle(0);
        page.setPenMiterLimit(MITER_LIMIT);
        page.drawPolyline(xs, ys, pointCount);
    }
}
