/*
 * Collects the text under a markup annotation. After the parent init, a QuadPointLocator groups
 * the page glyphs into runs. The text, glyph count, start index and line rectangles of the runs
 * that hold text are then merged into one TextSelection kept in lineGroups, and subclasses read
 * these protected fields to judge the result.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;
import com.wellaza.pdfps.text.PageContext;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

@JbsfResponseObject
public class TextMarkupAnnotation extends Mark implements  AnnotationHandler {
    /**
     * Stays -1 when no run holds any text.
     */
    protected int startIndex = -1;
    protected String selectedText = "";
    protected int textLength = 0;
    protected ArrayList<TextSelection> lineGroups = new ArrayList<>();

    /**
     * Each call adds one more TextSelection and appends to selectedText and textLength, so a
     * second call repeats the text and adds a second selection.
     */
    @Override
    public void init(PDDocument document, int pageIndex, PDAnnotation annotation, PageContext context) {
        super.init(document, pageIndex, annotation, context);

        QuadPointLocator locator = new QuadPointLocator(document, pageIndex, annotation);
        locator.collectRuns(context);

        TextSelection selection = new TextSelection(document, pageIndex);
        ArrayList lines = selection.getLines();

        for (TextRun run : locator.getRuns()) {
            if (run.getTextLength() == 0) {
                continue;
            }
            lines.addAll(run.getRectangles());
            selectedText  += run.getText().toString();
            // startIndex comes from the first run with text, in quad order.
            if (startIndex < 0) {
                startIndex = run.getStartIndex();
            }
            textLength += run.getTextLength();
        }
        selection.setStartIndex(startIndex);
        selection.setTextLength(textLength);
        lineGroups.add(selection);
    }


    public String getSelectedText() {
        return selectedText;
    }

    /** The annotation's colour as #RRGGBB, or null when it has none that converts to RGB (then the mark is not valid). */
    protected static String hexColor(PDAnnotation annotation) {
        // The mask keeps the low 24 bits, so an RGB value of 0xFF0000 formats as #FF0000.
        try {
            return String.format("#%06X", (0xFFFFFF & annotation.getColor().toRGB()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
