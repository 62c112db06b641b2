/*
 * Stand-in for the PDF library's password handler (com.gnostice.pdfone), written over PDFBox 2.0.x:
 * called by PdfDocument.load(String) for the password of the file being opened.
 */
package com.gnostice.pdfone;

@FunctionalInterface
public interface PdfPasswordHandler {
    String onPassword(PdfDocument document, String fileName);
}
