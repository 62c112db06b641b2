/*
 * Turns SVG path data into polylines on the page. parse tokenizes the data and builds a Path2D
 * from its commands. prepare scales that path from its canvas extent into the element's bounds and
 * flattens it into one x/y array pair per subpath. draw applies the element's style and strokes
 * each pair. prepare must succeed before draw or computeBounds, which read the fields it sets.
 */
package com.wellaza.pdfps.draw.path;

import com.wellaza.pdfps.draw.Element;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A freehand mark: SVG path data scaled from its canvas into the mark's rectangle, drawn as lines.
 */
public class SvgPath extends Element {

    /**
     * Matches either one command letter or one number with optional sign, fraction and exponent;
     * commas and spaces match nothing and only separate tokens, so M10,-5 gives M, 10 and -5.
     */
    private static final Pattern TOKEN = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    Path2D.Double path;
    List<double[][]> polylines;

    public SvgPath(String dataType, Context k) {
        super(dataType, k);
    }

    @Override
    public boolean prepare(Source source) {
        if (!super.prepare(source))
            return false;

        path = parse(layout.getPath());
        Point2D.Double ext = layout.getPoint(this);
        // Maps the canvas extent onto the bounds: a canvas 100 wide drawn into bounds 200 wide
        // gives sx 2, so x 10 ends at bounds.x + 20; a zero or negative extent falls back to the
        // element's own scale.
        double sx = ext.x > 0 ? bounds.width / ext.x : getScaleX();
        double sy = ext.y > 0 ? bounds.height / ext.y : getScaleY();
        AffineTransform at = new AffineTransform(sx, 0, 0, sy, bounds.x, bounds.y);

        // Curves are flattened into polylines, one per subpath.
        polylines = new ArrayList<>();
        List<Double> points = new ArrayList<>();
        double[] c = new double[6];
        // The transform is applied while iterating, so the flatness of 0.25 is measured in
        // transformed units.
        for (PathIterator it = path.getPathIterator(at, 0.25); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            // A move starts a new subpath, so the points gathered so far are flushed first.
            if (type == PathIterator.SEG_MOVETO)
                addPolyline(points);
            // A close carries no coordinates; the subpath's first point is appended again so the
            // drawn polyline returns to its start.
            if (type == PathIterator.SEG_CLOSE) {
                if (points.size() >= 2) {
                    points.add(points.get(0));
                    points.add(points.get(1));
                }
            } else {
                points.add(c[0]);
                points.add(c[1]);
            }
        }
        // The last subpath has no move after it, so it is flushed here.
        addPolyline(points);
        return true;
    }

    private void addPolyline(List<Double> points) {
        // Fewer than two points cannot form a line, so such a subpath is dropped; the list is
        // cleared either way for the next subpath.
        if (points.size() >= 4) {
            int n = points.size() / 2;
            double[] xs = new double[n];
            double[] ys = new double[n];
            for (int i = 0; i < n; i++) {
                xs[i] = points.get(2 * i);
                ys[i] = points.get(2 * i + 1);
            }
            polylines.add(new double[][] {xs, ys});
        }
        points.clear();
    }

    public Rectangle2D.Double computeBounds() {
        // extent of the path from the origin of its canvas
        Rectangle2D b = path.getBounds2D();
        // Width and height run from the canvas origin to the farthest point, so a path spanning x
        // 20 to 50 gives width 50, not 30.
        return new Rectangle2D.Double(0, 0, b.getMaxX(), b.getMaxY());
    }

    @Override
    public void draw(PdfDocument document, PdfPage page) {
        applyStyle(page);
        page.setPenCapStyle(1);
        page.setPenJoinStyle(1);
        for (double[][] line : polylines)
            page.drawPolyline(line[0], line[1], line[0].length);
    }

    static Path2D.Double parse(String data) {
        Path2D.Double p = new Path2D.Double();
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(data == null ? "" : data);
        while (m.find())
            tokens.add(m.group());

        char cmd = 'M';
        double x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char last = ' ';
        int i = 0;
        while (i < tokens.size()) {
            String t = tokens.get(i);
            // A number with no letter before it repeats the current command, as SVG allows.
            if (Character.isLetter(t.charAt(0))) {
                cmd = t.charAt(0);
                i++;
                if (cmd == 'Z' || cmd == 'z') {
                    p.closePath();
                    x = startX;
                    y = startY;
                    last = cmd;
                    continue;
                }
            }
            // A letter with no numbers after it, or at the end of the data, draws nothing.
            if (i >= tokens.size() || Character.isLetter(tokens.get(i).charAt(0)))
                continue;
            boolean rel = Character.isLowerCase(cmd);
            // Lowercase commands are relative: their numbers are added to the current point.
            double ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    x = ox + num(tokens, i++);
                    y = oy + num(tokens, i++);
                    p.moveTo(x, y);
                    startX = x;
                    startY = y;
                    cmd = rel ? 'l' : 'L'; // further pairs are line-tos
                    break;
                case 'L':
                    x = ox + num(tokens, i++);
                    y = oy + num(tokens, i++);
                    p.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + num(tokens, i++);
                    p.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + num(tokens, i++);
                    p.lineTo(x, y);
                    break;
                case 'C': {
                    double x1 = ox + num(tokens, i++), y1 = oy + num(tokens, i++);
                    ctrlX = ox + num(tokens, i++);
                    ctrlY = oy + num(tokens, i++);
                    x = ox + num(tokens, i++);
                    y = oy + num(tokens, i++);
                    p.curveTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'S': {
                    // S reflects the previous cubic's second control point about the current
                    // point: ending at (10,10) with control (8,6) gives a first control of
                    // (12,14); after any other command the current point is used.
                    boolean smooth = "CcSs".indexOf(last) >= 0;
                    double x1 = smooth ? 2 * x - ctrlX : x, y1 = smooth ? 2 * y - ctrlY : y;
                    ctrlX = ox + num(tokens, i++);
                    ctrlY = oy + num(tokens, i++);
                    x = ox + num(tokens, i++);
                    y = oy + num(tokens, i++);
                    p.curveTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'Q':
                    ctrlX = ox + num(tokens, i++);
                    ctrlY = oy + num(tokens, i++);
                    x = ox + num(tokens, i++);
                    y = oy + num(tokens, i++);
                    p.quadTo(ctrlX, ctrlY, x, y);
                    break;
                case 'T': {
                    // T reflects the previous quadratic control the same way, but only after Q or
                    // T.
                    boolean smooth = "QqTt".indexOf(last) >= 0;
                    ctrlX = smooth ? 2 * x - ctrlX : x;
                    ctrlY = smooth ? 2 * y - ctrlY : y;
                    x = ox + num(tokens, i++);
                    y = oy + num(tokens, i++);
                    p.quadTo(ctrlX, ctrlY, x, y);
                    break;
                }
                // The five skipped numbers are the radii, the rotation and the two flags that come
                // before the end point in SVG arc data.
                case 'A':
                    // arcs are drawn as a straight line to their end point
                    i += 5;
                    x = ox + num(tokens, i++);
                    y = oy + num(tokens, i++);
                    p.lineTo(x, y);
                    break;
                // Reached only by numbers left after a Z, which are skipped one at a time.
                default:
                    i++;
            }
            last = cmd;
        }
        return p;
    }

    /**
     * A command cut short makes this throw: IndexOutOfBoundsException past the last token,
     * NumberFormatException on a letter token.
     */
    private static double num(List<String> tokens, int i) {
        return Double.parseDouble(tokens.get(i));
    }
}
