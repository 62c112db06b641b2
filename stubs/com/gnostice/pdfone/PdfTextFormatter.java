/*
 * Stand-in for the PDF library's page text formatter (com.gnostice.pdfone), written over PDFBox 2.0.x:
 * the wrap flag, alignment (1 left, 2 right, 4 centre) and character spacing used by PdfPage.writeText.
 */
package com.gnostice.pdfone;

public class PdfTextFormatter {
    boolean wrap = true;
    int alignment = 1;
    double charSpacing;

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setCharSpacing(double charSpacing) {
        this.charSpacing = charSpacing;
    }
}
