/*
 * Treats a link annotation whose action opens a URI as a text markup mark. init records the URI
 * and only then runs the parent's text-locating work, and isValid rejects the mark unless both a
 * URI and located text were found.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;
import com.wellaza.pdfps.text.PageContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

@JbsfResponseObject
public class HyperlinkAnnotation extends TextMarkupAnnotation implements AnnotationHandler {
    final MarkType type = MarkType.TextHyperlinkAnnotation;
    private final String fillColor = "#3B00FF";

    private String href;

    /**
     * A link with no URI action leaves href null and skips the parent's init, so lineGroups stays
     * empty and isValid returns false.
     */
    @Override
    public void init(PDDocument document, int pageIndex, PDAnnotation annotation, PageContext context) {
        if (annotation instanceof PDAnnotationLink) {
            PDAction action = ((PDAnnotationLink) annotation).getAction();
            if (action instanceof PDActionURI) {
                this.href = ((PDActionURI) action).getURI();
                super.init(document, pageIndex, annotation, context);
            }
        }
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;
        if (null == href || href.length() <= 0) {
            isValid = false;
        }
        // The last check compares characters with glyphs: a glyph whose text is two characters
        // adds 2 to selectedText but only 1 to textLength, which makes the mark invalid.
        if (lineGroups.size() <= 0 || startIndex <= -1 || lineGroups.get(0).lines.size() <= 0 || textLength <=0 || selectedText.length() != textLength) {
               isValid = false;
        }
        return isValid;
    }
}
