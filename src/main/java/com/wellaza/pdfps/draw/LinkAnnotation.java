/*
 * Marks each text line of a link's area with a translucent fill and a darker bottom strip. It also
 * adds a clickable PDF link annotation over each line, pointing at the element's href. prepare
 * resolves the URI, picks the colors and collects one rectangle per layout line; draw then paints
 * and links every rectangle.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfLinkAnnot;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfURIAction;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class LinkAnnotation extends Element {
    private static final int FILL_ALPHA = 40;
    private static final int BORDER_ALPHA = 100;
    private static final String URI_KEY = "href";

    private static final Color FILL_COLOR = new Color(13, 13, 255, FILL_ALPHA);
    private static final Color BORDER_COLOR = new Color(13, 13, 255, BORDER_ALPHA);
    private static final double BORDER_RATIO = .86;

    Color linkFillColor;
    Color borderColor;
    String uri;

    List<Rectangle2D.Double> rects;

    public LinkAnnotation(String dataType, Context k) {
        super(dataType, k);
    }

    /**
     * Gives no default fill color. prepare uses the built-in blue colors whenever fill is false.
     */
    @Override
    protected Integer defaultFillColor() {
        return null;
    }

    @Override
    public boolean prepare(Source source) {
        if(super.prepare(source)){
            uri = this.source.getString(URI_KEY);
            if(!fill){
                linkFillColor = FILL_COLOR;
                borderColor = BORDER_COLOR;
            } else {
                // The alpha is ORed into bits 24-31 of fillColor, and Color(int, true) reads those
                // bits as alpha. Those bits must therefore be zero for the alpha to come out as 40
                // or 100.
                linkFillColor = new Color(fillColor | (FILL_ALPHA << 24), true);
                borderColor = new Color(fillColor | (BORDER_ALPHA << 24), true);
            }

            List<Context> contexts = layout.getLines(bounds, false);
            rects = new ArrayList<>(contexts.size());

            for(Context child : contexts) {
                // A temporary element is prepared for each line context so that the line's
                // annotation can compute its bounds from it.
                Element container = new Element(dataType, child);
                container.prepare(source);
                Rectangle2D.Double r = child.getAnnotation().getBounds(container);
                rects.add(r);
            }
            return true;
        }

        return false;
    }

    @Override
    public void draw(PdfDocument document, PdfPage page) {
        for(Rectangle2D.Double rect : rects) {

            page.setBrushColor(linkFillColor);
            page.drawRect(rect.x, rect.y, rect.width, rect.height * BORDER_RATIO, true, false);
            page.setBrushColor(borderColor);
            page.drawRect(rect.x, rect.y + rect.height * BORDER_RATIO, rect.width, rect.height * (1 - BORDER_RATIO), true, false);

            // Each line gets its own link annotation with the same URI, covering the full
            // rectangle including the strip.
            PdfLinkAnnot linkAnnot = new PdfLinkAnnot();
            linkAnnot.setRect(rect.x, rect.y, rect.width, rect.height);
            linkAnnot.addAction(new PdfURIAction(uri));
            page.addAnnotation(linkAnnot);
        }
    }
}
