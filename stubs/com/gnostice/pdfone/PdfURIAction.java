/*
 * Stand-in for the PDF library class com.gnostice.pdfone.PdfURIAction, written over PDFBox 2.0.x:
 * holds the URI that PdfPage.addAnnotation turns into a PDActionURI.
 */
package com.gnostice.pdfone;

public class PdfURIAction {
    final String uri;

    public PdfURIAction(String uri) {
        this.uri = uri;
    }
}
