/*
 * Finds which extracted page glyphs lie under an annotation's marked area and groups them into one
 * TextRun per quadrilateral. collectRuns reads the quad points, taken from a text-markup
 * annotation's QuadPoints or else built from its rectangle, and puts them into one point order. It
 * then turns each quad into an axis-aligned rectangle for the page rotation and checks every glyph
 * of the PageContext against it. Results build up in runs and are read back through getRuns, so
 * collectRuns must run first.
 */
package com.wellaza.pdfps.annotation.text;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;

import com.wellaza.pdfps.text.PageContext;
import com.wellaza.pdfps.text.TextGlyph;

public class QuadPointLocator {

    PDDocument document;
    int pageIndex;
    PDAnnotation annotation;
    /**
     * Filled by collectRuns and never cleared, so each call appends to the runs of earlier calls.
     */
    List<TextRun> runs = new ArrayList<TextRun>();
    private static final Logger logger = LogManager.getLogger(QuadPointLocator.class);

    public QuadPointLocator(PDDocument document, int pageIndex, PDAnnotation annotation) {
        this.document = document;
        this.pageIndex = pageIndex;
        this.annotation = annotation;
    }

    /**
     * Returns without adding runs when there is no context or it holds no glyphs; any exception
     * raised while reading the page or the quads is logged and rethrown unchecked.
     */
    public void collectRuns(PageContext context) {
        if (context == null || context.getGlyphCount() == 0) {
            return;
        }

        try {

            final PDPage page = document.getPage(pageIndex);

            float[] quads = quadPointsOf(annotation);
            // Each quad is 8 floats, four x,y points; trailing values that do not fill a whole
            // quad are ignored.
            int runCount = quads.length / 8;

            for (int i = 0; i < runCount; i++) {
                Rectangle2D.Float rect = quadToRect(quads, i * 8, page);
                // A null rectangle comes from an unhandled page rotation; the scan stops there and
                // keeps only the runs added for earlier quads.
                if (null == rect) {
                    return;
                }

                int glyphIndex = 0;
                int lastIndex = -1;
                TextRun run = new TextRun(rect);
                TextGlyph lastGlyph = null;
                // Each matching glyph is added only when the next match is found, one step behind,
                // so the final match can still be checked for a trailing space after the loop.
                // glyphIndex is the glyph's position in context.glyphs and becomes the run's start
                // index.
                for (TextGlyph g : context.glyphs) {

                    //Don't start with a space on HyperlinkAnnotations
                    boolean leadingLinkSpace = annotation instanceof PDAnnotationLink && lastGlyph == null && g.getText().equals(" ");

                    // For link annotations, a space seen before any glyph has matched is skipped
                    // even if it lies inside the bounds; once a glyph has matched, inner spaces
                    // are kept.
                    if (!leadingLinkSpace && run.overlapsBounds(g)) {
                        //run around the bounds
                        if (null != lastGlyph) {
                            run.addGlyph(lastGlyph, lastIndex);
                        }
                        lastGlyph = g;
                        lastIndex = glyphIndex;
                    }
                    glyphIndex++;
                }
                if (null != lastGlyph) {
                    //don't end with a space on HyperlinkAnnotations
                    if (!((annotation instanceof PDAnnotationLink) && lastGlyph.getText().equals(" "))) {
                        run.addGlyph(lastGlyph, lastIndex);
                    }
                }
                // The run is added even when no glyph matched, so callers can see runs with a text
                // length of zero.
                runs.add(run);
            }

        } catch (Exception e) {
            logger.error("Unable to extract text for HighlightAnnotation");
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts one normalized quad into a rectangle whose y is measured down from the top of the
     * media box. Points 1 and 2 give the top edge and point 3's y gives the bottom, each rounded
     * to two decimals. At rotation 0, the quad 100,700,200,700,100,688,200,688 on a box whose
     * upper y is 792 gives x 100, y 92, width 100, height 12. The 90 and 270 cases swap the axes,
     * and 180 mirrors x and y inside the box.
     */
    private Rectangle2D.Float quadToRect(float[] quads, int offset, PDPage page) {

        // Any other result, such as a negative rotation that stays negative after % 360, matches
        // no case and returns null.
        int rotation = page.getRotation() % 360;

        float a = Math.round(quads[offset + 0]*100f)/100f;
        float b = Math.round(quads[offset + 1]*100f)/100f;
        float c = Math.round(quads[offset + 2]*100f)/100f;
        float d = Math.round(quads[offset + 3]*100f)/100f;
        float e = Math.round(quads[offset + 4]*100f)/100f;
        float f = Math.round(quads[offset + 5]*100f)/100f;
        float g = Math.round(quads[offset + 6]*100f)/100f;
        float h = Math.round(quads[offset + 7]*100f)/100f;

        float yUpperBounds = Math.round(page.getMediaBox().getUpperRightY()*100f)/100f;
        float widthBounds = page.getMediaBox().getWidth();
        float heightBounds = page.getMediaBox().getHeight();

        float x = a;
        float y = b;
        float w = c - a;
        float originalH = b - f;
        float h2 = yUpperBounds - b;

        Rectangle2D.Float rect = null;

        switch(rotation) {
            case 90:
                rect = new Rectangle2D.Float(f, a, originalH, w);
                break;
            case 180:
                x = widthBounds - a - w;
                y = heightBounds - h2 - originalH;
                h = originalH;
                rect = new Rectangle2D.Float(x, y, w, h);

                break;
            case 270:
                rect = new Rectangle2D.Float(h2, widthBounds - a - w, originalH, w);
                break;
            case 0:
                h = originalH;
                rect = new Rectangle2D.Float(a, h2, w, h);
                break;

        }
        return rect;
    }

    /**
     * Link annotations, and markup annotations without QuadPoints, get a single quad built from
     * the annotation rectangle. Its top edge becomes points 1 and 2 and its bottom-left corner
     * becomes point 3, which normalizeQuads keeps unchanged when the rectangle has positive width.
     */
    private float[] quadPointsOf(PDAnnotation annotation) {

        if (annotation == null) {
            return null;
        }
        float[] quad = null;
        if (annotation instanceof PDAnnotationTextMarkup) {
            quad = ((PDAnnotationTextMarkup) annotation).getQuadPoints();
        }
        if (quad == null) {
            PDRectangle annotRect = annotation.getRectangle();
            if (annotRect != null) {
                quad = new float[8];
                quad[0] = annotRect.getLowerLeftX();    // x1
                quad[1] = annotRect.getUpperRightY();   // y1
                quad[2] = annotRect.getUpperRightX();   // x2
                quad[3] = annotRect.getUpperRightY();   // y2
                quad[4] = annotRect.getLowerLeftX();    // x3
                quad[5] = annotRect.getLowerLeftY();    // y3
                quad[6] = annotRect.getUpperRightX();   // x4
                quad[7] = annotRect.getUpperRightY();   // y4
            }
        }

        //use for normalized quad points
        return normalizeQuads(quad);

    }

    /**
     * Reorders each quad so that point 1 lies left of point 2 on the same horizontal line. The
     * case is chosen from the difference between points 1 and 2, with gaps under 0.00001 treated
     * as zero. For example, points 1 and 2 at (100,700) and (100,712) give deltaX 0 and deltaY
     * -12, which is the upsideD case.
     */
    private float[] normalizeQuads(float[] quad) {
        boolean unsuportedFormat = false;
        float margin = 0.00001f;
        // Entries past the last whole quad stay zero.
        float[] repack = new float[quad.length];

        int runCount = quad.length / 8;
        for (int i = 0; i < runCount; i++) {
            int offset = i * 8;
            float deltaX = Math.abs(quad[offset + 0] - quad[offset + 2]) < margin ? 0 : (quad[offset + 0] - quad[offset + 2]);
            float deltaY = Math.abs(quad[offset + 1] - quad[offset + 3]) < margin ? 0 : (quad[offset + 1] - quad[offset + 3]);

            boolean normal  = deltaX < 0 && deltaY == 0;
            boolean upsideD = deltaX == 0 && deltaY < 0;
            boolean mirror  = deltaX == 0 && deltaY > 0;
            boolean upsideR = deltaX > 0 && deltaY == 0;
            if (normal) {
                repack[offset + 0] = quad[offset + 0];
                repack[offset + 1] = quad[offset + 1];
                repack[offset + 2] = quad[offset + 2];
                repack[offset + 3] = quad[offset + 3];
                repack[offset + 4] = quad[offset + 4];
                repack[offset + 5] = quad[offset + 5];
                repack[offset + 6] = quad[offset + 6];
                repack[offset + 7] = quad[offset + 7];
            } else if (upsideD) {
                // rotate 180, Convert 2,3,6,7,0,1,4,5 to 0,1,2,3,4,5,6,7
                repack[offset + 0] = quad[offset + 2];
                repack[offset + 1] = quad[offset + 3];
                repack[offset + 2] = quad[offset + 6];
                repack[offset + 3] = quad[offset + 7];
                repack[offset + 4] = quad[offset + 0];
                repack[offset + 5] = quad[offset + 1];
                repack[offset + 6] = quad[offset + 4];
                repack[offset + 7] = quad[offset + 5];
            } else if (mirror) {
                // mirrored, Convert 4,5,0,1,6,7,2,3 to 0,1,2,3,4,5,6,7
                repack[offset + 0] = quad[offset + 4];
                repack[offset + 1] = quad[offset + 5];
                repack[offset + 2] = quad[offset + 0];
                repack[offset + 3] = quad[offset + 1];
                repack[offset + 4] = quad[offset + 6];
                repack[offset + 5] = quad[offset + 7];
                repack[offset + 6] = quad[offset + 2];
                repack[offset + 7] = quad[offset + 3];
            } else if (upsideR) {
                // Rotate 90, Convert 6,7,4,5,2,3,0,1 to 0,1,2,3,4,5,6,7
                repack[offset + 0] = quad[offset + 6];
                repack[offset + 1] = quad[offset + 7];
                repack[offset + 2] = quad[offset + 4];
                repack[offset + 3] = quad[offset + 5];
                repack[offset + 4] = quad[offset + 2];
                repack[offset + 5] = quad[offset + 3];
                repack[offset + 6] = quad[offset + 0];
                repack[offset + 7] = quad[offset + 1];
            } else {
                // A tilted quad, or one whose points 1 and 2 coincide, turns the whole result into
                // zeros of the same length. quadToRect then yields zero-size rectangles, which
                // overlapsBounds never matches.
                unsuportedFormat = true;
                break;

            }
        }
        if (unsuportedFormat) return new float[quad.length];
        return repack;
    }

    public List<TextRun> getRuns() {
        return runs;
    }
}
