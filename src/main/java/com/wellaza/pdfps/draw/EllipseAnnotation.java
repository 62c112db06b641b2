/*
 * Draws an ellipse inscribed in the element's bounds, using the fill and stroke flags set up by
 * applyStyle.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

public class EllipseAnnotation extends Element {
    public EllipseAnnotation(String dataType, Context k) {
        super(dataType, k);
    }

    @Override
    public void draw(PdfDocument document, PdfPage page) {
        // A zero width or height draws nothing and leaves the page style untouched.
        if (bounds.width == 0 || bounds.height == 0)
            return;
        applyStyle(page);
        page.drawEllipse(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, fill, stroke);
            // After drawing, the page's pen and brush are left black rather than in the
            // annotation's colors.
            page.setPenColor(java.awt.Color.black);
            page.setBrushColor(java.awt.Color.black);
    }
}
