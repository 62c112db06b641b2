package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

import java.util.ArrayList;
import java.util.List;

/**
 * A strikethrough: one line through the middle of each marked text line.
 */
public class ElementGroup extends Element {

    List<Element> children;

    public ElementGroup(String dataType, Context k) {
        super(dataType, k);
    }

    @Override
    public boolean prepare(Source source) {
        if(super.prepare(source)){
            children = new ArrayList<>();
            for(Context k : layout.getLines(bounds, true)){
                Element e = new LineAnnotation(dataType, k);
                e.prepare(source);
                children.add(e);
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(PdfDocument document, PdfPage page) {
        for(Element e : children)
            e.draw(document, page);
    }
}
