/*
 * Collects drawable elements for a document and runs them through prepare, drawing and bounds
 * reporting. update must run before render, since elements get their geometry in prepare. release
 * is called only on elements whose prepare succeeded. getRectsByPage and hasVisible consider only
 * paged elements.
 */
package com.wellaza.pdfps.markup;

import com.wellaza.pdfps.draw.Element;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationSet {
    List<Element> annotations = new ArrayList<>();

    public void add(Element a) {
        annotations.add(a);
    }

    public void update(Source source) {

        for(Element a : annotations) {
            if(a.prepare(source))
                a.release();
        }

    }

    public void render(PdfDocument document) {
        // Each element is drawn on the page returned for its own page index, in the order the
        // elements were added.
        for(Element a : annotations)
            a.draw(document, document.getPage(a.getPageIndex()));
    }

    public Map<Integer, List<Rectangle2D.Double>> getRectsByPage() {
        Map<Integer, List<Rectangle2D.Double>> rectsByPage = new HashMap<>();
        for(Element a : annotations) {
            if(a.isPaged()) {
                Map<Integer, List<Rectangle2D.Double>> localRect = a.getBoundsByPage();
                    if (localRect != null && localRect.size() > 0) {
                        for (Integer i : localRect.keySet()) {
                            List<Rectangle2D.Double> rects = rectsByPage.get(i);
                            if (rects == null) {
                                List<Rectangle2D.Double> pageRects = localRect.get(i);
                                // The first list seen for a page is copied, so later addAll calls
                                // from other elements never change the element's own list.
                                rectsByPage.put(i, pageRects == null ? null : new ArrayList<>(pageRects));
                            } else {
                                rects.addAll(localRect.get(i));
                                rectsByPage.put(i, rects);
                            }
                        }
                    } else {
                        // Elements without per-page bounds contribute their single bounds
                        // rectangle under getPageIndex() minus one.
                        rectsByPage.computeIfAbsent(a.getPageIndex() - 1, (x) -> new ArrayList<>())
                                .add(a.getBounds());
                    }
            }
        }
        return rectsByPage;
    }

    public boolean hasVisible() {
        for(Element a : annotations) {
            if(a.isPaged())
                return true;
        }
        return false;
    }

    /**
     * Matches by substring of dataType, not by equality: a property ab matches a dataType xaby.
     */
    public boolean containsId(String property){
        return annotations.stream().anyMatch(a -> a.dataType.contains(property));
    }
}
