/*
 * Stand-in for the PDF library class com.gnostice.pdfone.PdfPage, written over PDFBox 2.0.x.
 * Coordinates are points from the top-left corner of the crop box as the page is displayed (after
 * /Rotate), y downwards. Drawing goes into one content stream appended to the page (the old content
 * kept in q...Q); each operation sets its own state inside q...Q. Colours come from java.awt.Color,
 * their alpha through an ExtGState.
 */
package com.gnostice.pdfone;

import com.gnostice.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.util.Matrix;

/**
 * Drawing calls share one content stream that begin opens on first use and appends to the page.
 * Each call wraps its work in its own saved graphics state and maps top-left, y-down page
 * coordinates to user space through toUserSpace. The stream stays open until closeStream.
 * paintRegion first strips text under the box through TextRemover, then paints the box with the
 * given colours.
 */
public class PdfPage {
    private final PdfDocument owner;
    private final PDPage page;
    private PDPageContentStream stream;
    /** The page's content streams before anything is drawn (a copy of an array, which drawing grows); redactRegion removes text from them. */
    private final COSBase ownContents;
    private final PdfTextFormatter formatter = new PdfTextFormatter();
    private final Map<Integer, PDExtendedGraphicsState> alphaStates = new HashMap<>();

    private Color penColor = Color.BLACK;
    private Color brushColor = Color.BLACK;
    private double penWidth = 1;
    private int penJoinStyle = 0;
    private int penCapStyle = 0;
    private double penMiterLimit = 10;

    PdfPage(PdfDocument owner, PDPage page) {
        this.owner = owner;
        this.page = page;
        COSBase contents = page.getCOSObject().getDictionaryObject(COSName.CONTENTS);
        if (contents instanceof COSArray) {
            COSArray streams = new COSArray();
            streams.addAll((COSArray) contents);
            contents = streams;
        }
        this.ownContents = contents;
    }

    // ---- geometry

    /** PDPage.getRotation() is already one of 0, 90, 180, 270. */
    private boolean sideways() {
        return page.getRotation() % 180 != 0;
    }

    /** Maps page coordinates (displayed crop box, top-left origin, y down) to PDF user space. */
    private AffineTransform toUserSpace() {
        PDRectangle c = page.getCropBox();
        switch (page.getRotation()) {
            case 90:
                return new AffineTransform(0, 1, 1, 0, c.getLowerLeftX(), c.getLowerLeftY());
            case 180:
                return new AffineTransform(-1, 0, 0, 1, c.getUpperRightX(), c.getLowerLeftY());
            case 270:
                return new AffineTransform(0, -1, -1, 0, c.getUpperRightX(), c.getUpperRightY());
            default:
                return new AffineTransform(1, 0, 0, -1, c.getLowerLeftX(), c.getUpperRightY());
        }
    }

    public double getWidth() {
        return sideways() ? page.getMediaBox().getHeight() : page.getMediaBox().getWidth();
    }

    public double getHeight() {
        return sideways() ? page.getMediaBox().getWidth() : page.getMediaBox().getHeight();
    }

    public double getCropBoxWidth() {
        return sideways() ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
    }

    public double getCropBoxHeight() {
        return sideways() ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
    }

    /** Offset of the crop box's displayed top-left corner from the media box's. */
    public double getCropLeft() {
        return 0 - mediaBoxOnPage().getMinX();
    }

    public double getCropTop() {
        return 0 - mediaBoxOnPage().getMinY();
    }

    private Rectangle2D mediaBoxOnPage() {
        PDRectangle m = page.getMediaBox();
        try {
            return toUserSpace().createInverse().createTransformedShape(
                    new Rectangle2D.Double(m.getLowerLeftX(), m.getLowerLeftY(), m.getWidth(), m.getHeight()))
                    .getBounds2D();
        } catch (NoninvertibleTransformException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The media box as stored in the page, unrotated: lower-left x, y, width, height. */
    public PdfRect getMediaBox() {
        PDRectangle m = page.getMediaBox();
        return new PdfRect(m.getLowerLeftX(), m.getLowerLeftY(), m.getWidth(), m.getHeight());
    }

    public int getRotation() {
        return page.getRotation();
    }

    // ---- state

    public void setPenColor(Color color) {
        this.penColor = color;
    }

    public void setBrushColor(Color color) {
        this.brushColor = color;
    }

    public void setPenWidth(double width) {
        this.penWidth = width;
    }

    public void setPenJoinStyle(int style) {
        this.penJoinStyle = style;
    }

    public void setPenCapStyle(int style) {
        this.penCapStyle = style;
    }

    public void setPenMiterLimit(double limit) {
        this.penMiterLimit = limit;
    }

    /** Only points (1) are used. */
    public void setMeasurementUnit(int unit) {
    }

    public PdfTextFormatter getTextFormatter() {
        return formatter;
    }

    // ---- content stream

    private PDPageContentStream begin() throws IOException {
        if (stream == null) {
            stream = new PDPageContentStream(owner.getPDDocument(), page, AppendMode.APPEND, true, true);
        }
        stream.saveGraphicsState();
        stream.transform(new Matrix(toUserSpace()));
        return stream;
    }

    private void setAlpha(PDPageContentStream cs, int strokeAlpha, int fillAlpha) throws IOException {
        if (strokeAlpha >= 255 && fillAlpha >= 255) {
            return;
        }
        PDExtendedGraphicsState state = alphaStates.computeIfAbsent(strokeAlpha * 256 + fillAlpha, k -> {
            PDExtendedGraphicsState s = new PDExtendedGraphicsState();
            s.setStrokingAlphaConstant(strokeAlpha / 255f);
            s.setNonStrokingAlphaConstant(fillAlpha / 255f);
            return s;
        });
        cs.setGraphicsStateParameters(state);
    }

    void closeStream() throws IOException {
        if (stream != null) {
            PDPageContentStream s = stream;
            stream = null;
            s.close();
        }
    }

    private static PdfException failure(Exception e) {
        PdfException failure = new PdfException(String.valueOf(e.getMessage()));
        failure.initCause(e);
        return failure;
    }

    // ---- shapes

    private void paint(Shape shape, boolean fill, boolean stroke) {
        if (!fill && !stroke) {
            return;
        }
        try {
            PDPageContentStream cs = begin();
            setAlpha(cs, stroke ? penColor.getAlpha() : 255, fill ? brushColor.getAlpha() : 255);
            if (stroke) {
                cs.setStrokingColor(penColor);
                cs.setLineWidth((float) penWidth);
                cs.setLineCapStyle(penCapStyle);
                cs.setLineJoinStyle(penJoinStyle);
                if (penMiterLimit > 0) {
                    cs.setMiterLimit((float) penMiterLimit);
                }
            }
            if (fill) {
                cs.setNonStrokingColor(brushColor);
            }
            appendPath(cs, shape);
            if (fill && stroke) {
                cs.fillAndStroke();
            } else if (fill) {
                cs.fill();
            } else {
                cs.stroke();
            }
            cs.restoreGraphicsState();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    private static void appendPath(PDPageContentStream cs, Shape shape) throws IOException {
        double[] c = new double[6];
        double x = 0;
        double y = 0;
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    cs.moveTo((float) c[0], (float) c[1]);
                    x = c[0];
                    y = c[1];
                    break;
                case PathIterator.SEG_LINETO:
                    cs.lineTo((float) c[0], (float) c[1]);
                    x = c[0];
                    y = c[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    cs.curveTo((float) (x + 2 * (c[0] - x) / 3), (float) (y + 2 * (c[1] - y) / 3),
                            (float) (c[2] + 2 * (c[0] - c[2]) / 3), (float) (c[3] + 2 * (c[1] - c[3]) / 3),
                            (float) c[2], (float) c[3]);
                    x = c[2];
                    y = c[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    cs.curveTo((float) c[0], (float) c[1], (float) c[2], (float) c[3], (float) c[4], (float) c[5]);
                    x = c[4];
                    y = c[5];
                    break;
                default:
                    cs.closePath();
                    break;
            }
        }
    }

    public void drawRect(double x, double y, double width, double height, boolean fill, boolean stroke) {
        paint(new Rectangle2D.Double(x, y, width, height), fill, stroke);
    }

    public void drawRoundRect(double x, double y, double width, double height, double arcWidth, double arcHeight,
                              boolean fill, boolean stroke) {
        paint(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight), fill, stroke);
    }

    /** The ellipse inscribed in the box with corners (x1, y1) and (x2, y2). */
    public void drawEllipse(double x1, double y1, double x2, double y2, boolean fill, boolean stroke) {
        paint(new Ellipse2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)), fill,
                stroke);
    }

    public void drawPolygon(double[] xs, double[] ys, int count, boolean fill, boolean stroke) {
        Path2D.Double path = path(xs, ys, count);
        if (path != null) {
            path.closePath();
            paint(path, fill, stroke);
        }
    }

    public void drawPolyline(double[] xs, double[] ys, int count) {
        Path2D.Double path = path(xs, ys, count);
        if (path != null && count >= 2) {
            paint(path, false, true);
        }
    }

    private static Path2D.Double path(double[] xs, double[] ys, int count) {
        if (xs == null || ys == null || count < 1) {
            return null;
        }
        Path2D.Double path = new Path2D.Double();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++) {
            path.lineTo(xs[i], ys[i]);
        }
        return path;
    }

    public void drawLine(double x1, double y1, double x2, double y2) {
        paint(new Line2D.Double(x1, y1, x2, y2), false, true);
    }

    /** Paints a redaction box (PdfDocument.redactRegion) with the given colours, keeping the page's pen and brush. */
    void paintRegion(PdfRect rect, Color stroke, Color fill) {
        Color pen = penColor;
        Color brush = brushColor;
        penColor = stroke != null ? stroke : pen;
        brushColor = fill != null ? fill : brush;
        try {
            TextRemover.remove(page, ownContents, toUserSpace().createTransformedShape(
                    new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight())).getBounds2D());
            drawRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), fill != null, stroke != null);
        } catch (IOException e) {
            throw failure(e);
        } finally {
            penColor = pen;
            brushColor = brush;
        }
    }

    // ---- images

    public void drawImage(PdfImage image, PdfRect rect, boolean keepAspect) {
        drawImage(image, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /** Draws the image upright with its top-left corner at (x, y), scaled to width x height. */
    public void drawImage(PdfImage image, double x, double y, double width, double height) {
        try {
            PDPageContentStream cs = begin();
            cs.drawImage(image.toXObject(owner.getPDDocument()),
                    new Matrix((float) width, 0, 0, (float) -height, (float) x, (float) (y + height)));
            cs.restoreGraphicsState();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    // ---- text

    /**
     * Writes one line in the rectangle: aligned by the text formatter within its width, moved by
     * xOffset, baseline at the font's ascent below its top.
     */
    public void writeText(String text, PdfFont font, PdfRect rect, int unused, double xOffset) {
        if (text == null) {
            return;
        }
        String line = font.sanitize(text);
        double width = font.getWidth(line, 1);
        showLine(line, font, alignedX(rect, width) + xOffset, rect.getY() + font.getAscent(), width);
    }

    /** Writes text in the rectangle, line by line on '\n', wrapping words when the formatter's wrap is set. */
    public void writeText(String text, PdfFont font, PdfRect rect) {
        if (text == null) {
            return;
        }
        double y = rect.getY();
        for (String paragraph : text.split("\n")) {
            for (String line : formatter.wrap ? wrap(font.sanitize(paragraph), font, rect.getWidth())
                    : List.of(font.sanitize(paragraph))) {
                double width = font.getWidth(line, 1);
                showLine(line, font, alignedX(rect, width), y + font.getAscent(), width);
                y += font.getHeight();
            }
        }
    }

    private static List<String> wrap(String paragraph, PdfFont font, double width) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : paragraph.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.getWidth(candidate, 1) > width) {
                lines.add(line);
                line = word;
            } else {
                line = candidate;
            }
        }
        lines.add(line);
        return lines;
    }

    private double alignedX(PdfRect rect, double textWidth) {
        switch (formatter.alignment) {
            case 2:
                return rect.getX() + rect.getWidth() - textWidth;
            case 4:
                return rect.getX() + (rect.getWidth() - textWidth) / 2;
            default:
                return rect.getX();
        }
    }

    private void showLine(String line, PdfFont font, double x, double baseline, double width) {
        if (line.isEmpty()) {
            return;
        }
        try {
            PDPageContentStream cs = begin();
            Color color = font.getColor();
            int alpha = color.getAlpha() * brushColor.getAlpha() / 255;
            boolean bold = font.isSyntheticBold();
            float size = font.getSize();
            setAlpha(cs, bold ? alpha : 255, alpha);
            cs.setNonStrokingColor(color);
            if (bold) {
                cs.setStrokingColor(font.getStrokeColor());
                cs.setLineWidth(size / 30f);
                cs.setRenderingMode(RenderingMode.FILL_STROKE);
            }
            cs.beginText();
            cs.setFont(font.getPDFont(owner.getPDDocument()), size);
            if (formatter.charSpacing != 0) {
                cs.setCharacterSpacing((float) formatter.charSpacing);
            }
            cs.setTextMatrix(new Matrix(1, 0, (float) font.getItalicShear(), -1, (float) x, (float) baseline));
            cs.showText(line);
            cs.endText();
            if ((font.getStyle() & 8) != 0) {
                cs.addRect((float) x, (float) (baseline + 0.1 * size), (float) width, (float) (0.05 * size));
                cs.fill();
            }
            cs.restoreGraphicsState();
        } catch (IOException | IllegalArgumentException e) {
            throw failure(e);
        }
    }

    // ---- annotations

    public void addAnnotation(PdfLinkAnnot annot) {
        Rectangle2D r = toUserSpace().createTransformedShape(
                new Rectangle2D.Double(annot.x, annot.y, annot.width, annot.height)).getBounds2D();
        PDAnnotationLink link = new PDAnnotationLink();
        link.setRectangle(new PDRectangle((float) r.getX(), (float) r.getY(), (float) r.getWidth(),
                (float) r.getHeight()));
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(0);
        link.setBorderStyle(border);
        if (annot.action != null && annot.action.uri != null) {
            PDActionURI action = new PDActionURI();
            action.setURI(annot.action.uri);
            link.setAction(action);
        }
        try {
            List<PDAnnotation> annotations = page.getAnnotations();
            annotations.add(link);
            page.setAnnotations(annotations);
        } catch (IOException e) {
            throw failure(e);
        }
    }
}
