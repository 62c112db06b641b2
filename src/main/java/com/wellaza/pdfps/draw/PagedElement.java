/*
 * Redacts a selection line by line. prepare splits the element's bounds into the layout's lines
 * and prepares a RectRedaction for each line. draw lets every child draw on its own page, and
 * getBoundsByPage groups the children's boxes by page. prepare must succeed before draw or
 * getBoundsByPage, because both read the children list it builds.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A redaction of a text selection: one redacted box per selected line, each on its own page.
 */
public class PagedElement extends Element {

    List<RectRedaction> children;

    public PagedElement(String dataType, Context k) {
        super(dataType, k);
    }

    @Override
    public boolean prepare(Source source) {
        if(super.prepare(source)){
            children = new ArrayList<>();
            for(Context k : layout.getLines(bounds, false)){
                RectRedaction e = new RectRedaction(dataType, k);
                // A line whose redaction fails to prepare is dropped, yet prepare still returns
                // true even when no line is kept.
                if(e.prepare(source))
                    children.add(e);
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(PdfDocument document, PdfPage page) {
        // The page argument is not used; each child draws on the document page of its own index.
        for(RectRedaction e : children)
            e.draw(document, document.getPage(e.getPageIndex()));
    }

    @Override
    public boolean isPaged() {
        return !hasOpacity;
    }

    @Override
    public Map<Integer, List<Rectangle2D.Double>> getBoundsByPage() {
        Map<Integer, List<Rectangle2D.Double>> boundsByPage = new HashMap<>();
        // Keys are the child's page index minus one, so two children at index 3 both land in the
        // list under key 2.
        for(RectRedaction e : children)
            boundsByPage.computeIfAbsent(e.getPageIndex() - 1, (x) -> new ArrayList<>()).add(e.getBounds());
        return boundsByPage;
    }
}
