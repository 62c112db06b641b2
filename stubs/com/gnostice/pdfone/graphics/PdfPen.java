/*
 * Stand-in for the PDF library class com.gnostice.pdfone.graphics.PdfPen, written over PDFBox 2.0.x:
 * the stroke colour read by PdfDocument.redactRegion.
 */
package com.gnostice.pdfone.graphics;

import java.awt.Color;

public class PdfPen {
    public Color strokeColor;
}
