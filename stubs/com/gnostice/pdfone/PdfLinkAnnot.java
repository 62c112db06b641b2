/*
 * Stand-in for the PDF library class com.gnostice.pdfone.PdfLinkAnnot, written over PDFBox 2.0.x:
 * holds a link rectangle in page coordinates and its action; PdfPage.addAnnotation builds the
 * PDAnnotationLink.
 */
package com.gnostice.pdfone;

public class PdfLinkAnnot {
    double x;
    double y;
    double width;
    double height;
    PdfURIAction action;

    public void setRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void addAction(PdfURIAction action) {
        this.action = action;
    }
}
