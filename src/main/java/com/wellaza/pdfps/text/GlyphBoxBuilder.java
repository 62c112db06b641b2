/*
 * Builds a positioned, oriented box for one character, or for one slice of a multi-character
 * TextPosition, from PDFBox font metrics and the text matrix. computeBox sets the height first,
 * then the advance width, and falls back to the gap from the previous box when the font gives no
 * width. layoutBox then orients the box by the text direction, moves it to the character's
 * position and may stretch the previous box to meet it. The scratch and output points are instance
 * fields that every call overwrites.
 */
package com.wellaza.pdfps.text;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;

import com.wellaza.pdf.PdfLoader;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType3Font;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

public class GlyphBoxBuilder {
	private static final Logger LOGGER = LogManager.getLogger(GlyphBoxBuilder.class);

	private final static Point2D.Float ORIGIN = new Point2D.Float(0, 0);

	private static final Logger FONT_LOGGER = LogManager.getLogger(PdfLoader.class);

	/**
	 * Page rotation in degrees, applied as -rotation/90 quarter turns with integer division, so
	 * 270 becomes -3.
	 */
	private final int rotation;
	private final Point2D.Float scratch = new Point2D.Float();

	public GlyphBoxBuilder(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * Rotates the box's origin and signed size about (0,0), leaving a negative width or height
	 * where the box now extends backward; the angle is first brought into 0..359, so -90 is
	 * handled as 270, and any angle that is not a multiple of 90 throws.
	 */
	private static void rotateBox(TextGlyph box, int angle) {
		angle %= 360;
		if (angle < 0) {
			angle = 360 + angle;
		}

		final float x = box.x;
		final float y = box.y;
		final float w = box.width;
		final float h = box.height;

		if (angle == 0) {
			return;
		} else if (angle == 90) {
			box.width = -h;
			box.x = -y;
			box.height = w;
			box.y = x;
		} else if (angle == 180) {
			box.width = -w;
			box.x = -x;
			box.height = -h;
			box.y = -y;
		} else if (angle == 270) {
			box.width = h;
			box.x = y;
			box.height = -w;
			box.y = -x;
		} else {
			throw new RuntimeException("Unexpected angle value: " + angle);
		}

	}

	/**
	 * Returns the quarter turn nearest the vector's direction, with diagonals split between
	 * neighbours by the >= and <= tests: (3, 4) gives 90 and (-5, 1) gives 180, while (0, 0)
	 * matches no test and falls through to 0.
	 */
	private static int quadrantOf(Point2D.Float v) {

		final float x = v.x;
		final float y = v.y;

		if (x > 0 && y >= 0 && x >= y) {
			return 0;
		}
		if (x > 0 && y < 0 && x > -y) {
			return 0;
		}

		if (x >= 0 && y > 0 && x <= y) {
			return 90;
		}
		if (x < 0 && y > 0 && -x <= y) {
			return 90;
		}

		if (x < 0 && y >= 0 && -x >= y) {
			return 180;
		}
		if (x < 0 && y < 0 && x <= y) {
			return 180;
		}

		if (x <= 0 && y < 0 && x >= y) {
			return 270;
		}
		if (x > 0 && y < 0 && x <= -y) {
			return 270;
		}

		return 0;
	}

	/**
	 * reusable output points, filled in by the transforms below
	 */
	private final Point2D.Float originOut = new Point2D.Float();
	private final Point2D.Float advanceOut = new Point2D.Float();
	private final Point2D.Float heightOut = new Point2D.Float();
	private final Point2D.Float diagonalOut = new Point2D.Float();

	/**
	 * Returns a new box; previous, when not null, is the box built just before and may be resized
	 * here, and subIndex and subLength pick a slice when one position holds several characters.
	 */
	public TextGlyph computeBox(TextPosition character, TextGlyph previous, int subIndex, int subLength) {

		final TextGlyph out = new TextGlyph();

		final PDFont font = character.getFont();
		final PDFontDescriptor descriptor = font.getFontDescriptor();

		// font descent, scaled by the text's y scale
		final float descent = descriptor == null ? 0 : Math.abs(descriptor.getDescent() / 1000 * character.getYScale());

		measureHeight(character, out, descriptor, descent);

		boolean measuredGap = false;
		measureAdvance(character, out);
		// A zero width, from a failed lookup or a glyph without width, switches to the gap
		// estimate.
		if (out.width == 0) {
			measuredGap = measureGap(character, previous, out);
		}

		layoutBox(character, previous, subIndex, subLength, out, measuredGap, descent);

		return out;
	}

	/**
	 * Only the probe's advance direction, turned by the page rotation, is used to pick the
	 * quadrant; the box itself is built at the origin from the unrotated text matrix, rotated back
	 * by that quadrant and moved to the character's x and y.
	 */
	void layoutBox(TextPosition character, TextGlyph previous, int subIndex, int subLength, final TextGlyph out, boolean measuredGap, final float descent) {
		final Matrix textMatrix = character.getTextMatrix();
		final AffineTransform overall = AffineTransform.getQuadrantRotateInstance(-rotation / 90);
		final AffineTransform probeTransform = textMatrix.createAffineTransform();
		// originOut must be set before transformOffset, which subtracts it so that transformed
		// points become offsets from the glyph origin.
		probeTransform.transform(ORIGIN, originOut);
		// where the characters are and how they are oriented
		transformOffset(probeTransform, out.width, 0, advanceOut);
		transformOffset(probeTransform, 0, out.height, heightOut);

		overall.transform(advanceOut, advanceOut);
		overall.transform(heightOut, heightOut);

		final int thisRotation = quadrantOf(advanceOut);

		final AffineTransform textTransform = textMatrix.createAffineTransform();
		textTransform.transform(ORIGIN, originOut);

		transformOffset(textTransform, out.width, 0, advanceOut);
		transformOffset(textTransform, 0, out.height, heightOut);

		transformOffset(textTransform, out.width, out.height, diagonalOut);

		// A gap estimate is kept as it is; otherwise width is the advance vector's length, so a
		// width of 0.5 under a matrix scaling by 12 gives 6.
		if (!out.estimated) {
			out.width = (float) advanceOut.distance(0.0,  0.0);
		}
		out.x = 0;
		out.y = descent;

		out.spaceWidth = character.getWidthOfSpace();

		out.height = -out.height;

		// rotation transformation
		rotateBox(out, -thisRotation);

		// move to the character's position
		out.x += character.getX();
		out.y += character.getY();

		if (measuredGap) {
			if (previous != null && previous.estimated) {
				previous.width = out.width;
				previous.height = out.height;
			}
		}
		out.rotated = (thisRotation == 90 || thisRotation == 270);

		// Divides the box evenly along the text direction: width 12 with length 3 and subIndex 1
		// gives width 4 starting 4 units along.
		final int length = Math.max(subLength, character.getUnicode().length());
		if (length > 1) {
			if (out.rotated) {
				out.height = out.height / length;
				out.y += subIndex * out.height;
			} else {
				out.width = out.width / length;
				out.x += subIndex * out.width;
			}
		}

		if (previous != null) {
			// stretch the previous box up to this character
			if (out.rotated) {
				// The gap is sign-matched to the previous height and accepted only between a
				// quarter and twice that height: with previous height 10, dy 12 sets height 12,
				// while dy 25 leaves it.
				float dy = out.y - previous.y;
				final boolean prePos = previous.height > 0;
				final boolean curPos = dy > 0;
				if (curPos != prePos) {
					dy *= -1;
				}

				if (Math.abs(dy) < Math.abs(previous.height * 2) && Math.abs(dy) > Math.abs(previous.height / 4)) {
					// assume spacing
					previous.height = dy;
				}
			} else {
				final float dx = out.x - previous.x;
				// only up to a character further along in the text's direction
				if (dx * out.width > 0 && (dx < out.spaceWidth * 2 || previous.estimated)) {
					previous.width = dx;
				}
			}
		}
	}

	/**
	 * && binds tighter than ||, so the height test applies only when the previous space width is
	 * unknown. With height 10 and a previous space width of 3, a distance of 5 gives width 5 and
	 * returns true; a distance of 8 gives width 5, half the height, and returns false.
	 */
	private boolean measureGap(TextPosition character, TextGlyph previous, final TextGlyph out) {
		float advance;
		out.estimated = true;

		if (previous != null) {
			float dx = character.getX() - previous.x;
			float dy = character.getY() - previous.y;
			advance = (float) Math.sqrt(dx * dx + dy * dy);

			if (advance < previous.spaceWidth * 2 || previous.spaceWidth <= 0 && advance < out.height) {
				out.width = advance;
				return true;
			} else {
				out.width = out.height / 2;
			}
		} else {
			out.width = out.height / 2;
		}
		return false;
	}

	/**
	 * Reads only the first character code; widths are in glyph units scaled by 1/1000, or by the
	 * font matrix's x scale for Type 3 fonts, so 500 becomes 0.5.
	 */
	private void measureAdvance(TextPosition character, final TextGlyph out) {
		float scale = 0.001f;
		final PDFont font = character.getFont();
		if (font instanceof PDType3Font) {
			scale = font.getFontMatrix().getValue(0, 0);
		}

		final int code = character.getCharacterCodes()[0];

		try {
			out.width = font.getWidth(code);
		} catch (final IOException ex) {
			out.width = 0;
			FONT_LOGGER.info("Failed to determine width");
		}
		out.width *= scale;
	}

	/**
	 * Metrics are in 1/1000 units scaled by the y scale. With cap height and ascent 0, a
	 * TextPosition height of 6 and a box top of 12 (over 1.7 × 6), h = (36 + 6) / 4 = 10.5; a box
	 * top of 8 gives (8 + 6) / 2 = 7.
	 */
	private void measureHeight(TextPosition character, final TextGlyph out, PDFontDescriptor descriptor, final float descent) {

		final float scale = character.getYScale();

		final float textPositionHeight = character.getHeight();

		final float fontAscent = descriptor == null ? textPositionHeight : Math.abs(descriptor.getAscent() / 1000 * scale);

		float bboxMax = 0;
		if (descriptor != null) {
			final PDRectangle box = descriptor.getFontBoundingBox();

			if (box != null) {
				// top of the font bounding box
				bboxMax = Math.abs(box.getUpperRightY() / 1000 * scale);
			}
		}

		final float capheight = descriptor == null ? 0 : Math.abs(descriptor.getCapHeight() / 1000 * scale);
		float h = Math.max(capheight, character.getHeight());
		h = Math.max(h, fontAscent);
		if (bboxMax > 0) {
			// no cap height or ascent and a tall bounding box
			if (capheight == 0 && fontAscent == 0 && bboxMax > 1.7 * h) {
				// 3/4 biased toward bounding box
				h = (3 * bboxMax + h) / 4;
			} else {
				// half-way between glyph and bounding box
				h = (bboxMax + h) / 2;
			}
		}

		out.height = h;

		// cap at the ascent when the estimate is over twice as tall
		if (fontAscent > 0 && fontAscent * 2 < out.height) {
			out.height = fontAscent;
		}
		out.height += descent;
	}

	private void transformOffset(AffineTransform transform, float x, float y, final Point2D.Float out) {
		this.scratch.x = x;
		this.scratch.y = y;
		transform.transform(scratch, out);
		out.x -= this.originOut.x;
		out.y -= this.originOut.y;
	}
}
