/*
 * Covers an annotation's page area everywhere except its listed visible regions. prepare runs the
 * base preparation against a view spanning the page rect. It then splits that rect, minus the
 * visible rectangles, into non-overlapping horizontal strips, each prepared as its own
 * RectRedaction, and can add a text stamp over a top band. draw either burns black redactions and
 * stretches a small swatch over each strip, or, with opacity, paints all strips into one
 * translucent mask. prepare must run before draw, which reads the strips, overlay and clipBounds
 * it leaves.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.draw.path.SvgPath;
import com.wellaza.pdfps.textstamp.SimpleTextStamp;
import com.wellaza.pdfps.redaction.model.AnnotationView;
import com.wellaza.pdfps.redaction.model.AnnotationWrapper;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfImage;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;
import com.gnostice.pdfone.graphics.PdfBrush;
import com.gnostice.pdfone.graphics.PdfPen;
import com.google.gson.JsonArray;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RegionRedaction extends Element {
    /**
     * Maximum height, in page units, of the top band that the text overlay is placed in.
     */
    private static final double rowHeight = 32.0;
    /**
     * Side length in pixels of the single-colour image that is stretched over each strip on the
     * opaque path.
     */
    private static final int swatchSize = 8;
    /**
     * maxScale and maxPixels bound the resolution of the translucent mask raster; see
     * computeScale.
     */
    private static final int maxScale = 4;
    private static final int maxPixels = 4000;

    /**
     * Strips built by prepare, ordered by y and then by x.
     */
    private final List<RectRedaction> regions = new ArrayList<>();
    private SimpleTextStamp overlay;
    /**
     * Scaled page rect left by the last computeRegions call; fillMask uses it as the mask's extent
     * and position.
     */
    private Rectangle2D.Double clipBounds;

    public RegionRedaction(final String dataType, final Context source) {
        super(dataType, source);
    }

    @Override
    public boolean prepare(final Source input) {
        // The base preparation gets a view whose bounds are the unscaled page rect and which keeps
        // the reason text.
        if (!prepareWith(viewOf(getPageRect(), true), input)) {
            return false;
        }
        // Reset here so a repeated prepare keeps no strips or overlay from an earlier call.
        regions.clear();
        overlay = null;
        for (final Rectangle2D.Double rect : computeRegions()) {
            // Each strip gets a view fixed to its rectangle, with its reason replaced by an empty
            // string; strips whose prepare fails are dropped.
            final RectRedaction region = new RectRedaction(dataType, viewOf(rect, false));
            if (region.prepare(input)) {
                regions.add(region);
            }
        }
        if (metadata != null && metadata.length() > 0) {
            // The overlay's view is bounded by the top band and keeps the reason text.
            final Context rowContext = viewOf(getBandRect(), true);
            overlay = new SimpleTextStamp(dataType, rowContext);
            overlay.prepare(input);
        }
        return true;
    }

    private boolean prepareWith(final Context context, final Source input) {
        // source is swapped only for the base prepare and restored in finally, even if that
        // prepare throws, so viewOf and getVisibleRegions later read the original context.
        final Context previous = source;
        source = context;
        try {
            return super.prepare(input);
        } finally {
            source = previous;
        }
    }

    private Rectangle2D.Double getPageRect() {
        // Width and height come from the annotation view, which is passed the page bounds' size;
        // with no source or view the rect is empty, and its origin is 0,0.
        final AnnotationView view = source == null ? null : source.getAnnotation();
        final double width = view == null ? 0.0 : view.getWidth(pageBounds == null ? 0.0 : pageBounds.width);
        final double height = view == null ? 0.0 : view.getHeight(pageBounds == null ? 0.0 : pageBounds.height);
        return new Rectangle2D.Double(0.0, 0.0, width, height);
    }

    private Rectangle2D.Double getScaledPageRect() {
        return toPageCoords(getPageRect());
    }

    private Rectangle2D.Double getBandRect() {
        final Rectangle2D.Double pageRect = getScaledPageRect();
        // The band spans the full scaled width and the top rowHeight units, or less on a shorter
        // page; e.g. a 20-unit-high page gives a 20-unit band.
        final double height = Math.min(rowHeight, pageRect.height);
        return new Rectangle2D.Double(0.0, 0.0, pageRect.width, height);
    }

    // Covers the page area outside the visible regions with grid cells, merged into horizontal strips.
    private List<Rectangle2D.Double> computeRegions() {
        final Rectangle2D.Double pageRect = getScaledPageRect();
        // Stored for fillMask, which sizes its raster to this rect.
        clipBounds = pageRect;
        // Visible regions are clipped to the page, and any left with no area are discarded.
        final List<Rectangle2D.Double> visible = getVisibleRegions().stream()
                .map(ctx -> contextRegion(pageRect, ctx))
                .filter(r -> r.width > 0.0 && r.height > 0.0)
                .collect(Collectors.toList());
        if (visible.isEmpty()) {
            // With no visible region, the whole page becomes a single strip.
            return Collections.singletonList(pageRect);
        }
        // Cut lines are the page edges plus every visible rectangle's edges; e.g. a page from x 0
        // to 100 with one visible region from 20 to 40 gives x cuts 0, 20, 40, 100.
        final List<Double> xCuts = new ArrayList<>();
        final List<Double> yCuts = new ArrayList<>();
        xCuts.add(pageRect.getMinX());
        xCuts.add(pageRect.getMaxX());
        yCuts.add(pageRect.getMinY());
        yCuts.add(pageRect.getMaxY());
        for (final Rectangle2D.Double r : visible) {
            xCuts.add(r.getMinX());
            xCuts.add(r.getMaxX());
            yCuts.add(r.getMinY());
            yCuts.add(r.getMaxY());
        }
        final List<Double> xs = sortedUnique(xCuts);
        final List<Double> ys = sortedUnique(yCuts);
        final List<Rectangle2D.Double> rects = new ArrayList<>();
        // Each cell between consecutive cuts is kept unless its centre lies in a visible
        // rectangle. Because every visible edge is a cut, a cell lies wholly inside or wholly
        // outside each visible rectangle.
        for (int i = 0; i < xs.size() - 1; i++) {
            for (int j = 0; j < ys.size() - 1; j++) {
                final double x = xs.get(i);
                final double x2 = xs.get(i + 1);
                final double y = ys.get(j);
                final double y2 = ys.get(j + 1);
                final double w = x2 - x;
                final double h = y2 - y;
                if (w <= 0.0 || h <= 0.0) {
                    continue;
                }
                final Rectangle2D.Double cell = new Rectangle2D.Double(x, y, w, h);
                if (containsPoint(x + w / 2.0, y + h / 2.0, visible)) {
                    continue;
                }
                rects.add(cell);
            }
        }
        // Cells are joined into strips within each row; e.g. in the rows beside a visible region
        // from x 20 to 40, the cells 0–20 and 40–100 stay separate, while a row with nothing
        // visible merges into one 0–100 strip.
        final List<Rectangle2D.Double> merged = mergeAdjacent(rects);
        merged.sort((a, b) -> {
            final int cmp = Double.compare(a.y, b.y);
            if (cmp != 0) {
                return cmp;
            }
            return Double.compare(a.x, b.x);
        });
        return merged;
    }

    // Joins horizontally adjacent cells of the same row until no more merges are possible.
    private List<Rectangle2D.Double> mergeAdjacent(final List<Rectangle2D.Double> cells) {
        final List<Rectangle2D.Double> rects = new ArrayList<>(cells);
        boolean changed;
        // Each pass finds the first mergeable pair, puts their union in place of the earlier cell
        // and removes the later one, then restarts. The loop ends after a pass with no merge.
        do {
            changed = false;
            for (int i = 0; i < rects.size() && !changed; i++) {
                final Rectangle2D.Double a = rects.get(i);
                for (int j = i + 1; j < rects.size(); j++) {
                    final Rectangle2D.Double merged = mergeRects(a, rects.get(j));
                    if (merged != null) {
                        rects.remove(j);
                        rects.set(i, merged);
                        changed = true;
                        break;
                    }
                }
            }
        } while (changed);
        return rects;
    }

    private Rectangle2D.Double mergeRects(final Rectangle2D.Double a, final Rectangle2D.Double b) {
        // Two cells can join only when their top and height match within the tolerance and one's
        // right edge meets the other's left edge; otherwise the result is null.
        if (!approxEqual(a.y, b.y) || !approxEqual(a.height, b.height)) {
            return null;
        }
        if (approxEqual(a.x + a.width, b.x)) {
            return new Rectangle2D.Double(a.x, a.y, a.width + b.width, a.height);
        }
        if (approxEqual(b.x + b.width, a.x)) {
            return new Rectangle2D.Double(b.x, b.y, b.width + a.width, b.height);
        }
        return null;
    }

    private boolean approxEqual(final double a, final double b) {
        // An absolute tolerance of 1e-6 page units, so edges computed by different arithmetic
        // still count as equal.
        return Math.abs(a - b) < 1.0e-6;
    }

    private List<Context> getVisibleRegions() {
        if (source == null) {
            return Collections.emptyList();
        }
        // Looks up contexts at the path visibleRegions then rectangle, and falls back to those
        // directly under visibleRegions when that lookup returns none.
        final List<Context> regions = source.getSubContexts(new String[]{"visibleRegions", "rectangle"});
        if (regions.isEmpty()) {
            return source.getSubContexts(new String[]{"visibleRegions"});
        }
        return regions;
    }

    private boolean containsPoint(final double x, final double y, final List<Rectangle2D.Double> rects) {
        for (final Rectangle2D.Double r : rects) {
            if (r.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    private Rectangle2D.Double contextRegion(final Rectangle2D.Double pageRect, final Context context) {
        return intersect(pageRect, contextToRect(context));
    }

    private Rectangle2D.Double intersect(final Rectangle2D.Double a, final Rectangle2D.Double b) {
        final double x1 = Math.max(a.getMinX(), b.getMinX());
        final double y1 = Math.max(a.getMinY(), b.getMinY());
        final double x2 = Math.min(a.getMaxX(), b.getMaxX());
        final double y2 = Math.min(a.getMaxY(), b.getMaxY());
        // Disjoint or only touching rectangles give an empty rect at 0,0, which computeRegions
        // then filters out.
        if (x2 <= x1 || y2 <= y1) {
            return new Rectangle2D.Double();
        }
        return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
    }

    private Rectangle2D.Double contextToRect(final Context context) {
        // A missing x, y, width or height reads as 0, so an entry lacking width or height is later
        // discarded as having no area.
        final Rectangle2D.Double raw = new Rectangle2D.Double(
                context.getDouble("x", 0.0),
                context.getDouble("y", 0.0),
                context.getDouble("width", 0.0),
                context.getDouble("height", 0.0));
        return toPageCoords(raw);
    }

    private Rectangle2D.Double toPageCoords(final Rectangle2D.Double raw) {
        final Rectangle2D.Double pb = getPageBounds();
        // Without page bounds, the rect is returned unchanged and unscaled.
        if (raw == null || pb == null) {
            return raw;
        }
        // Position is scaled and shifted, size is only scaled; e.g. x 50 with scaleX 2 and page
        // bounds x 10 gives 90.
        return new Rectangle2D.Double(
                raw.x * getScaleX() - pb.getX(),
                raw.y * getScaleY() - pb.getY(),
                raw.width * getScaleX(),
                raw.height * getScaleY());
    }

    private List<Double> sortedUnique(final List<Double> values) {
        // Values are sorted first, then deduplicated by a LinkedHashSet, which keeps the sorted
        // order.
        return new ArrayList<>(new LinkedHashSet<>(values.stream().sorted().collect(Collectors.toList())));
    }

    /**
     * Returns a context whose annotation view passes every query through to the current source's
     * view, except three. getBounds returns a copy of the given rect, getReason is blank unless
     * includeText is set, and getBorderColor prefers the fill colour.
     */
    private Context viewOf(final Rectangle2D.Double bounds, final boolean includeText) {
        // source and its view are captured when this runs, so the wrapper keeps using them even
        // while prepareWith has source swapped.
        final Context context = this.source;
        final AnnotationView view = context.getAnnotation();
        return new AnnotationWrapper(context) {
            @Override
            public AnnotationView getAnnotation() {
                return new AnnotationView(context) {
                    @Override
                    public String getLabel() {
                        return view.getLabel();
                    }

                    @Override
                    public String getSubject() {
                        return view.getSubject();
                    }

                    @Override
                    public int getPageNumber() {
                        return view.getPageNumber();
                    }

                    @Override
                    public double getWidth(final double value) {
                        return view.getWidth(value);
                    }

                    @Override
                    public double getHeight(final double value) {
                        return view.getHeight(value);
                    }

                    @Override
                    public int getOpacity(final int value) {
                        return view.getOpacity(value);
                    }

                    @Override
                    public int getFontColor(final int value) {
                        return view.getFontColor(value);
                    }

                    @Override
                    public String getSubtype() {
                        return view.getSubtype();
                    }

                    @Override
                    public Rectangle2D.Double getBounds(final Element element) {
                        // A fresh copy on each call, so a caller that changes it leaves the
                        // captured bounds intact.
                        return new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
                    }

                    @Override
                    public String getReason() {
                        return includeText ? view.getReason() : "";
                    }

                    @Override
                    public Integer getFillColor(final Integer defaultColor) {
                        return view.getFillColor(defaultColor);
                    }

                    @Override
                    public Integer getBorderColor(final Integer defaultColor) {
                        // The fill colour wins whenever it is non-null; the view's border colour
                        // is used only when the fill lookup returns null.
                        final Integer override = getFillColor(defaultColor);
                        return override == null ? view.getBorderColor(defaultColor) : override;
                    }

                    @Override
                    public int getThickness() {
                        return view.getThickness();
                    }

                    @Override
                    public String getHorizontalAlignment() {
                        return view.getHorizontalAlignment();
                    }

                    @Override
                    public Line2D.Double getLine(final Element element) {
                        return view.getLine(element);
                    }

                    @Override
                    public Point2D.Double getPoint(final SvgPath path) {
                        return view.getPoint(path);
                    }

                    @Override
                    public String getPath() {
                        return view.getPath();
                    }

                    @Override
                    public List<Context> getLines(final Rectangle2D.Double rect, final boolean subtree) {
                        return view.getLines(rect, subtree);
                    }

                    @Override
                    public String getText() {
                        return view.getText();
                    }

                    @Override
                    public String getFontName() {
                        return view.getFontName();
                    }

                    @Override
                    public Double getFontSize() {
                        return view.getFontSize();
                    }

                    @Override
                    public int getDefaultFontColor() {
                        return view.getDefaultFontColor();
                    }

                    @Override
                    public int getFontStyleBits() {
                        return view.getFontStyleBits();
                    }

                    @Override
                    public boolean isStrikethrough() {
                        return view.isStrikethrough();
                    }

                    @Override
                    public String getImageId() {
                        return view.getImageId();
                    }

                    @Override
                    public String getImageDataUrl(final Source sourceData) {
                        return view.getImageDataUrl(sourceData);
                    }

                    @Override
                    public JsonArray getPoints() {
                        return view.getPoints();
                    }
                };
            }
        };
    }

    @Override
    public void draw(final PdfDocument document, final PdfPage page) {
        // Strips are drawn only when prepare produced some; the overlay is drawn in either case.
        if (!regions.isEmpty()) {
            redactRects(document);
            drawImages(page);
        }
        if (overlay != null) {
            // The overlay's alpha is getOpacity() when opacity was supplied, otherwise fully
            // opaque 255.
            overlay.setTextAlpha(hasOpacity ? getOpacity() : 255);
            overlay.draw(document, page);
        }
    }

    private void redactRects(final PdfDocument document) {
        // With opacity set, nothing is burned in, and the strips are only painted translucently by
        // drawImages.
        if (hasOpacity) {
            return;
        }
        final PdfPen redactPen = new PdfPen();
        redactPen.strokeColor = Color.black;
        final PdfBrush redactFill = new PdfBrush();
        redactFill.fillColor = Color.black;
        for (final RectRedaction region : regions) {
            final Rectangle2D.Double bounds = region.getBounds();
            final PdfRect rect = new PdfRect(bounds.x, bounds.y, bounds.width, bounds.height);
            // Each strip is redacted on its own page, labelled "-" when its page index is zero or
            // below.
            document.redactRegion(
                    region.getPageIndex() <= 0 ? "-" : String.valueOf(region.getPageIndex()),
                    rect, false, redactPen, redactFill, false, false);
        }
    }

    private void drawImages(final PdfPage page) {
        // Every strip is painted with the first strip's fill colour and alpha.
        final RectRedaction first = regions.get(0);
        final Color colour = first.toColor(first.fillColor, first.alpha);
        if (hasOpacity) {
            fillMask(page, colour);
            return;
        }
        // One swatch image is created and stretched over every strip that has an area.
        final PdfImage swatch = makeSwatch(colour);
        for (final RectRedaction region : regions) {
            final Rectangle2D.Double r = region.getBounds();
            if (r.width <= 0.0 || r.height <= 0.0) {
                continue;
            }
            page.drawImage(swatch, r.x, r.y, r.width, r.height);
        }
    }

    // Paints all regions into one raster covering the page so overlapping translucent areas are not doubled.
    private void fillMask(final PdfPage page, final Color colour) {
        final Rectangle2D.Double clip = clipBounds;
        if (clip == null || clip.width <= 0.0 || clip.height <= 0.0) {
            return;
        }
        // e.g. a 600 by 800 clip: 4000 / 800 = 5 is capped at 4, so the mask is 2400 by 3200
        // pixels.
        final double scale = computeScale(clip);
        final int w = Math.max(1, (int) Math.ceil(clip.width * scale));
        final int h = Math.max(1, (int) Math.ceil(clip.height * scale));
        final BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        final Graphics2D g = mask.createGraphics();
        try {
            // AlphaComposite.Src replaces pixels rather than blending them, so the colour's alpha
            // is stored as is.
            g.setComposite(AlphaComposite.Src);
            g.setColor(colour);
            for (final RectRedaction region : regions) {
                final Rectangle2D.Double r = region.getBounds();
                if (r.width <= 0.0 || r.height <= 0.0) {
                    continue;
                }
                // Strip edges are mapped into mask pixels relative to the clip, rounded outward
                // and clamped to the image; e.g. with scale 4 and clip x 0, a strip from x 10.3 to
                // 20 covers pixels 41 to 80.
                final int x1 = (int) Math.floor((r.x - clip.x) * scale);
                final int y1 = (int) Math.floor((r.y - clip.y) * scale);
                final int x2 = (int) Math.ceil((r.x + r.width - clip.x) * scale);
                final int y2 = (int) Math.ceil((r.y + r.height - clip.y) * scale);
                final int rx = Math.max(0, x1);
                final int ry = Math.max(0, y1);
                final int rw = Math.min(w, x2) - rx;
                final int rh = Math.min(h, y2) - ry;
                if (rw <= 0 || rh <= 0) {
                    continue;
                }
                g.fillRect(rx, ry, rw, rh);
            }
        } finally {
            g.dispose();
        }
        // The mask is drawn back over the clip rect, so its pixel scale cancels out on the page.
        page.drawImage(PdfImage.create(mask), clip.x, clip.y, clip.width, clip.height);
    }

    // Raster scale between 1 and maxScale, limited so the longest side stays near maxPixels.
    private double computeScale(final Rectangle2D.Double clip) {
        final double longest = Math.max(clip.width, clip.height);
        // An empty clip gives maxScale; fillMask returns before this point for such a clip.
        if (longest <= 0.0) {
            return maxScale;
        }
        // e.g. a longest side of 2000 gives 2, and 10000 gives 0.4, which is raised to 1.
        return Math.max(1.0, Math.min(maxScale, maxPixels / longest));
    }

    private PdfImage makeSwatch(final Color colour) {
        // A 4-byte ABGR image keeps the colour's alpha when it is stretched over a strip.
        final BufferedImage image = new BufferedImage(swatchSize, swatchSize, BufferedImage.TYPE_4BYTE_ABGR);
        final Graphics2D g = image.createGraphics();
        try {
            g.setComposite(AlphaComposite.Src);
            g.setColor(colour);
            g.fillRect(0, 0, swatchSize, swatchSize);
        } finally {
            g.dispose();
        }
        return PdfImage.create(image);
    }

    @Override
    public boolean isPaged() {
        return !hasOpacity;
    }

    @Override
    public Map<Integer, List<Rectangle2D.Double>> getBoundsByPage() {
        // All strip bounds are reported under one key, pageIndex minus one; e.g. pageIndex 1 maps
        // to key 0.
        final List<Rectangle2D.Double> bounds = regions.stream()
                .map(Element::getBounds)
                .collect(Collectors.toList());
        return Collections.singletonMap(pageIndex - 1, bounds);
    }
}
