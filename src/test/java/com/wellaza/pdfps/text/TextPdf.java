package com.wellaza.pdfps.text;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;

/** Builds test pages: lines of Helvetica 12 at x 72, baselines 700, 680, ... */
public final class TextPdf {

    public static final String LINE1 = "Hello World, this is a test.";
    public static final String LINE2 = "Second line with a link here.";

    private TextPdf() {
    }

    /** Adds a page with these lines of text. */
    public static PDPage page(PDDocument doc, String... lines) throws IOException {
        PDPage page = new PDPage(PDRectangle.LETTER);
        doc.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
            for (int i = 0; i < lines.length; i++) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(72, 700 - 20 * i);
                content.showText(lines[i]);
                content.endText();
            }
        }
        return page;
    }

    /** The box around the first {@code word} in {@code line} (drawn as line {@code index}). */
    public static PDRectangle box(String line, int index, String word) throws IOException {
        float x = 72 + width(line.substring(0, line.indexOf(word)));
        float y = 700 - 20 * index;
        return new PDRectangle(x, y - 3, width(word), 15);
    }

    /** The quad points of a box: upper left, upper right, lower left, lower right. */
    public static float[] quad(PDRectangle r) {
        return new float[] { r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getUpperRightY(),
                r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getLowerLeftY() };
    }

    /** A link to a web address. */
    public static PDAnnotationLink uriLink(PDRectangle r, String uri) {
        PDAnnotationLink link = new PDAnnotationLink();
        link.setRectangle(r);
        PDActionURI action = new PDActionURI();
        action.setURI(uri);
        link.setAction(action);
        return link;
    }

    /** A link to a page of the document. */
    public static PDAnnotationLink gotoLink(PDRectangle r, PDPage target) {
        PDAnnotationLink link = new PDAnnotationLink();
        link.setRectangle(r);
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(target);
        PDActionGoTo action = new PDActionGoTo();
        action.setDestination(destination);
        link.setAction(action);
        return link;
    }

    private static float width(String s) throws IOException {
        return PDType1Font.HELVETICA.getStringWidth(s) / 1000 * 12;
    }
}
