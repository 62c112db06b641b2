/*
 * Rectangle element that, when no opacity was supplied, burns a black redaction into its region
 * and then lets the base class draw the shape. With opacity, it skips the redaction and only draws
 * on top. When metadata text is present, prepare builds a text stamp over the same context, and
 * draw renders it after the shape.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.textstamp.SimpleTextStamp;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;
import com.gnostice.pdfone.graphics.PdfBrush;
import com.gnostice.pdfone.graphics.PdfPen;

import java.awt.Color;

public class RectRedaction extends Element {
    protected static final String OPACITY_KEY = "opacity";

    SimpleTextStamp overlay;

    public RectRedaction(final String dataType, final Context source) {
        super(dataType, source);
    }

    @Override
    public boolean prepare(final Source mappingInput) {
        // The overlay is created only after the base prepare succeeds, because it reads metadata
        // set there.
        if (super.prepare(mappingInput)) {
            if (metadata != null && metadata.length() > 0) {
                overlay = new SimpleTextStamp(dataType, source);
                overlay.prepare(mappingInput);
            }
            return true;
        }
        return false;
    }

    @Override
    protected int resolveAlpha() {
        if (hasOpacity) {
            return inputOpacity;
        }
        return 255;
    }

    /**
     * Text alpha for the overlay: the opacity field when opacity was supplied, otherwise
     * resolveAlpha, which then yields 255.
     */
    protected int getStrokeAlpha() {
        if (hasOpacity) {
            return opacity;
        }
        return resolveAlpha();
    }

    @Override
    public void draw(final PdfDocument document, final PdfPage page) {
        final PdfRect bounds = toPdfRect();
        // A page index of zero or below is passed to redactRegion as "-"; any other value is
        // passed as its decimal string.
        final String pageLabel = pageIndex <= 0 ? "-" : String.valueOf(pageIndex);
        if (isPaged()) {
            final PdfPen redactPen = new PdfPen();
            redactPen.strokeColor = Color.black;
            final PdfBrush redactFill = new PdfBrush();
            redactFill.fillColor = Color.black;
            document.redactRegion(pageLabel, bounds, false, redactPen, redactFill, false, false);
            // After the redaction, fill and stroke are forced on, so the base draw both fills and
            // outlines the shape.
            fill = true;
            stroke = true;
        }
        super.draw(document, page);
        if (overlay != null) {
            overlay.setTextAlpha(getStrokeAlpha());
            overlay.draw(document, page);
        }
    }

    @Override
    public boolean isPaged() {
        // Paged exactly when no opacity was supplied, which is the same condition that selects the
        // redaction branch in draw.
        return !hasOpacity;
    }
}
