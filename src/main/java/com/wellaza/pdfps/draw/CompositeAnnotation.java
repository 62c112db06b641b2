/*
 * Splits an annotation's bounds into one child element per layout line and draws the children in
 * turn. prepare rebuilds the children list on every successful call. Each child's own prepare
 * result is ignored, and the child is kept either way.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

import java.util.ArrayList;
import java.util.List;

public class CompositeAnnotation extends Element {

    List<Element> children;

    public CompositeAnnotation(String dataType, Context k) {
        super(dataType, k);
    }

    @Override
    public boolean prepare(Source source) {
        if(super.prepare(source)){
            children = new ArrayList<>();
            for(Context k : layout.getLines(bounds, isStrikethrough())){
                Element e = createChild(k);
                e.prepare(source);
                children.add(e);
            }
            return true;
        }
        return false;
    }

    /**
     * Subclasses return true to have the layout produce lines for strikethrough; the flag is
     * passed straight to getLines.
     */
    protected boolean isStrikethrough() {
        return false;
    }

    /**
     * Default children are plain elements drawn at alpha 127, since 255 / 2 uses integer division.
     */
    protected Element createChild(Context k) {
        return new Element(dataType, k) {
            @Override
            protected int resolveAlpha() {
                return (255 / 2);
            }
        };
    }

    @Override
    public void draw(PdfDocument document, PdfPage page) {
        for(Element e : children)
            e.draw(document, page);
    }
}
