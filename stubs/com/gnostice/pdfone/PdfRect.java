/*
 * Stand-in for the PDF library class com.gnostice.pdfone.PdfRect, written over PDFBox 2.0.x:
 * an immutable rectangle in points (x, y of the top-left corner, width, height).
 */
package com.gnostice.pdfone;

public class PdfRect {
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public PdfRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double width() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
