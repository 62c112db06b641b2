/*
 * Base of every drawable mark; prepare must succeed before draw. prepare reads the annotation from
 * the context and the page bounds from the source, then derives the scale factors, bounds, line
 * width, colors and alpha. draw sets the pen, brush and width and draws the rectangle, and
 * subclasses change colors and opacity through the default hooks.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.wellaza.pdfps.redaction.model.AnnotationView;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

/**
 * Base of every drawable mark: reads its layout from the context in prepare and draws a rectangle.
 */
public class Element {

    public final String dataType;
    protected Context source;
    protected AnnotationView layout;

    protected Rectangle2D.Double bounds;
    protected Rectangle2D.Double pageBounds;
    protected int pageIndex;
    protected String metadata;
    protected String alignment;
    protected String description;

    protected int fillColor;
    protected int lineColor;
    protected boolean fill;
    protected boolean stroke;
    protected int lineWidth;
    /**
     * Fully opaque until prepare resolves the annotation's opacity.
     */
    protected int alpha = 255;

    protected boolean hasOpacity;
    protected int inputOpacity;
    protected int opacity;

    /**
     * Both stay 1 until prepare, so the getters report no scaling before then.
     */
    private double scaleX = 1;
    private double scaleY = 1;

    public Element(String dataType, Context context) {
        this.dataType = dataType;
        this.source = context;
    }

    public boolean prepare(Source s) {
        // Without a context nothing is read, and bounds stays null.
        if (source == null)
            return false;
        layout = source.getAnnotation();
        pageIndex = layout.getPageNumber();
        pageBounds = s.getBounds(pageIndex);
        // Page size divided by layout size: a 612-wide page with a layout width of 1224 gives
        // scaleX 0.5.
        scaleX = pageBounds.width / layout.getWidth(pageBounds.width);
        scaleY = pageBounds.height / layout.getHeight(pageBounds.height);

        hasOpacity = s.isDraftMode();
        inputOpacity = s.getFillAlpha();
        opacity = s.getStrokeAlpha();

        // Runs after the page bounds and scales are set, so any getter the layout calls on this
        // element already returns the page's values.
        bounds = layout.getBounds(this);
        description = layout.getLabel();
        metadata = layout.getReason();
        // Thickness scales by the horizontal factor only, then rounds: 3 at scaleX 0.5 gives 1.5,
        // which becomes 2.
        lineWidth = (int) Math.round(layout.getThickness() * scaleX);

        // A null color from the layout turns filling off and stores 0; the same holds below for
        // the border color and stroking.
        Integer f = layout.getFillColor(defaultFillColor());
        fill = f != null;
        fillColor = f == null ? 0 : f;
        Integer l = layout.getBorderColor(defaultLineColor());
        stroke = l != null;
        lineColor = l == null ? 0 : l;

        // Runs last, so an overriding resolveAlpha sees every field set above.
        alpha = resolveAlpha();
        return true;
    }

    public void release() {
    }

    public void draw(PdfDocument document, PdfPage page) {
        applyStyle(page);
        // The fill and stroke flags from prepare or the setters are passed to drawRect.
        page.drawRect(bounds.x, bounds.y, bounds.width, bounds.height, fill, stroke);
    }

    protected void applyStyle(PdfPage page) {
        page.setPenColor(toColor(lineColor, alpha));
        page.setBrushColor(toColor(fillColor, alpha));
        page.setPenWidth(lineWidth);
    }

    protected void drawSmoothLine(PdfPage page, double x1, double y1, double x2, double y2) {
        page.setPenCapStyle(1);
        page.setPenJoinStyle(1);
        page.drawLine(x1, y1, x2, y2);
    }

    protected int resolveAlpha() {
        return layout.getOpacity(defaultOpacity());
    }

    protected Integer defaultFillColor() {
        return 0;
    }

    protected Integer defaultLineColor() {
        return 0;
    }

    protected int defaultOpacity() {
        return 255;
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public Rectangle2D.Double getPageBounds() {
        return pageBounds;
    }

    public Rectangle2D.Double getBounds() {
        return bounds;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getDescription() {
        return description;
    }

    public int getOpacity() {
        return opacity;
    }

    public boolean isPaged() {
        return false;
    }

    /**
     * Null here, matching isPaged returning false in this base class.
     */
    public Map<Integer, List<Rectangle2D.Double>> getBoundsByPage() {
        return null;
    }

    protected PdfRect toPdfRect() {
        return new PdfRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    protected Color toColor(int rgb, int alpha) {
        // Keeps the low 24 color bits and puts alpha above them: 0x112233 with alpha 128 gives
        // 0x80112233.
        return new Color((rgb & 0xFFFFFF) | (alpha << 24), true);
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
