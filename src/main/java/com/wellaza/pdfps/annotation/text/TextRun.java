/*
 * Gathers the glyphs that fall inside one rectangle of an annotation and keeps their text, their
 * count, the index of the first glyph and one bounding rectangle per text line. overlapsBounds
 * decides whether a glyph belongs to the bounds. addGlyph, fed glyphs in page order, appends each
 * one and either opens a new line rectangle or widens the current one.
 */
package com.wellaza.pdfps.annotation.text;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import com.wellaza.pdfps.text.TextGlyph;

public class TextRun {

    private int startIndex = 0;
    private int textLength = 0;
    private StringBuilder text = new StringBuilder();
    /**
     * Y of the last added glyph; the start value -1000 makes the first glyph open a new rectangle
     * for any other y.
     */
    float lastY = -1000;
    private Rectangle2D.Float bounds;
    private boolean initialized = false;
    private ArrayList<Rectangle2D.Double> rectangles = new ArrayList<>();

    public TextRun(Rectangle2D.Float bounds) {
        this.bounds = bounds;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }

    public void setRectangles(ArrayList<Rectangle2D.Double> rectangles) {
        this.rectangles = rectangles;
    }

    public ArrayList<Rectangle2D.Double> getRectangles() {
        return rectangles;
    }

    public void setText(StringBuilder text) {
        this.text = text;
    }

    public StringBuilder getText() {
        return text;
    }

    public int getTextLength() {
        return textLength;
    }

    /**
     * Glyphs share a line only when their y equals the previous glyph's y exactly, so a slightly
     * different y starts a new rectangle. startIndex is set only from the first glyph added.
     */
    public void addGlyph(TextGlyph glyph, int index) {
        if (lastY != glyph.getY()) {
            lastY = glyph.getY();

            rectangles.add(new Rectangle2D.Double(glyph.getX(), glyph.getY(), glyph.getWidth(), glyph.getHeight()));
            if (textLength == 0) {
                startIndex = index;
            }
        } else {
            //same line as last rec, merge together
            mergeInto(rectangles.get(rectangles.size() - 1), glyph);
        }
        text.append(glyph.getText());
        textLength++;
    }

    /**
     * Widens the rectangle horizontally to cover the glyph; its y and height stay those of the
     * line's first glyph.
     */
    private void mergeInto(Rectangle2D.Double rect, TextGlyph glyph) {
        double x = Math.min(rect.x, glyph.getX());
        double x2 = Math.max(rect.x + rect.width, glyph.getX() + glyph.getWidth());
        rect.x = x;
        rect.width = x2 - x;
    }

    /**
     * Rounds the glyph box to two decimals and accepts it when bounds contains it or when the
     * shared area is at least 80% of the glyph's area. A 10 by 10 glyph whose overlap is 10 by 8
     * gives 80/100 and passes, while a glyph with zero width or height is never accepted.
     */
    public boolean overlapsBounds(TextGlyph glyph) {
        float round = 100f;
        Rectangle2D.Float r = new Rectangle2D.Float(
                Math.round(glyph.getX()*round)/round,
                Math.round(glyph.getY()*round)/round,
                Math.round(glyph.getWidth()*round)/round,
                Math.round(glyph.getHeight()*round)/round

        );
        boolean overlaps = false;
        if (bounds.contains(r)) {
            overlaps = true;
        } else if (bounds.intersects(r)) {
            Rectangle2D i = bounds.createIntersection(r);
            double overlap = i.getHeight() * i.getWidth();
            if (overlap / (r.height * r.width) >= .80) {
                overlaps = true;
            }
        }
        return overlaps;
    }
}
