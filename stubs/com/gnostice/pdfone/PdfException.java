/*
 * Stand-in for the PDF library class com.gnostice.pdfone.PdfException, written over PDFBox 2.0.x.
 * Unchecked, as the callers need.
 */
package com.gnostice.pdfone;

public class PdfException extends RuntimeException {
    public PdfException(String message) {
        super(message);
    }
}
