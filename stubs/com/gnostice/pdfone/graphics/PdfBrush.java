/*
 * Stand-in for the PDF library class com.gnostice.pdfone.graphics.PdfBrush, written over PDFBox 2.0.x:
 * the fill colour read by PdfDocument.redactRegion.
 */
package com.gnostice.pdfone.graphics;

import java.awt.Color;

public class PdfBrush {
    public Color fillColor;
}
