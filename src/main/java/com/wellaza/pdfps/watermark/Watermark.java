/*
 * Base for text watermarks drawn with PDFBox: for each page it replaces page-number tokens in the
 * text, splits it into lines and appends them to the page content in the configured font, color
 * and opacity. transformPage moves the origin to the page box centre, rotates by the page rotation
 * plus getAngle, and stores the displayed page size in pageBounds before drawLines runs.
 * Subclasses shape the layout through getAngle, getVerticalOffset and getLineX, all measured from
 * that centre.
 */
package com.wellaza.pdfps.watermark;

import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdf.StyleParser;
import com.wellaza.pdfps.redaction.FontNotFoundException;
import com.wellaza.pdfps.render.text.FontScanner;
import com.wellaza.pdfps.render.text.PageNumberTokens;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

public class Watermark {

	protected enum VerticalAlign {
		TOP, MIDDLE, BOTTOM
	};

	protected enum HorizontalAlign {
		LEFT, CENTER, RIGHT
	};

	public String text;
	public String fontFamily;
	public String fontWeight;
	public String fontStyle;
	public String fontSize;

	public String textDecoration;

	public String color;
	public float opacity;

	/** The page as displayed, around its centre, set by transformPage for the lines drawn on it. */
	protected Rectangle pageBounds;

	public Watermark(WatermarkItem watermarkConfig) {

		text = watermarkConfig.text;

		textDecoration = watermarkConfig.textDecoration;

		fontFamily = watermarkConfig.fontFamily;
		fontWeight = watermarkConfig.fontWeight;
		fontStyle = watermarkConfig.fontStyle;
		fontSize = watermarkConfig.fontSize;

		color = watermarkConfig.color;
		opacity = watermarkConfig.opacity;
	}

	/**
	 * Appends Bold and then Italic to the family when the weight or style contains those words in
	 * any case; Helvetica with bold and italic becomes Helvetica Bold Italic.
	 */
	public String resolveFontName() {
		String fontName = fontFamily;
		if (fontWeight != null && fontWeight.toUpperCase().contains("BOLD")) {
			fontName += " Bold";
		}

		if (fontStyle != null && fontStyle.toUpperCase().contains("ITALIC")) {
			fontName += " Italic";
		}

		return fontName;
	}

	/**
	 * A name matching a standard font is used as is; otherwise the file FontScanner finds is
	 * loaded and embedded as a Type 0 font, and with neither a FontNotFoundException names the
	 * styled font.
	 */
	public PDFont loadFont(PDDocument pdf) throws IOException {
		FontScanner scanner = FontScanner.getInstance();
		String styledFontName = resolveFontName();
		PDFont font = findStandardFont(styledFontName);
		if (font == null) {
			File file = scanner.getFontFile(styledFontName);
			if (file != null) {
				font = PDType0Font.load(pdf, file);
			}
			if (font == null) {
				throw new FontNotFoundException(styledFontName);
			}
		}
		return font;
	}

	private Color getColor() {
		return StyleParser.parseColor(color);

	}

	public int getFontSize() {
		return StyleParser.parseFontSize(fontSize);
	}

	public float getOpacity() {
		return opacity;
	}

	private boolean isUnderlined() {
		if (textDecoration != null && textDecoration.length() > 0
				&& textDecoration.toUpperCase().contains("UNDERLINE")) {
			return true;
		}

		return false;
	}

	/**
	 * Drops form feeds and carriage returns and turns tabs into spaces, so CRLF text splits on
	 * newlines into clean lines; null or empty text gives an empty string.
	 */
	public String getText() {
		String text = "";

		if (this.text != null && this.text.length() > 0) {
			text = this.text.replaceAll("[\\f\\r]", "").replace("\t", " ");
		}

		return text;

	}

	/**
	 * Case-insensitive match of the styled name against the standard PDF fonts; Helvetica and
	 * Courier italics map to their oblique faces, and any other name gives null.
	 */
	private PDFont findStandardFont(String name) {
		PDFont font = null;
		if (name != null && name.length() > 0) {
			switch (name.toUpperCase()) {
			case "TIMES":
			case "TIMES REGULAR":
				font = PDType1Font.TIMES_ROMAN;
				break;
			case "TIMES BOLD":
				font = PDType1Font.TIMES_BOLD;
				break;
			case "TIMES BOLD ITALIC":
				font = PDType1Font.TIMES_BOLD_ITALIC;
				break;
			case "TIMES ITALIC":
				font = PDType1Font.TIMES_ITALIC;
				break;
			case "HELVETICA":
			case "HELVETICA REGULAR":
				font = PDType1Font.HELVETICA;
				break;
			case "HELVETICA BOLD":
				font = PDType1Font.HELVETICA_BOLD;
				break;
			case "HELVETICA BOLD ITALIC":
				font = PDType1Font.HELVETICA_BOLD_OBLIQUE;
				break;
			case "HELVETICA ITALIC":
				font = PDType1Font.HELVETICA_OBLIQUE;
				break;
			case "COURIER":
				font = PDType1Font.COURIER;
				break;
			case "COURIER BOLD":
				font = PDType1Font.COURIER_BOLD;
				break;
			case "COURIER BOLD ITALIC":
				font = PDType1Font.COURIER_BOLD_OBLIQUE;
				break;
			case "COURIER ITALIC":
				font = PDType1Font.COURIER_OBLIQUE;
				break;
			case "SYMBOL":
			case "SYMBOL SET":
				font = PDType1Font.SYMBOL;
				break;
			case "DINGBAT":
			case "DINGBAT TYPEFACE":
				font = PDType1Font.ZAPF_DINGBATS;
				break;
			}
		}
		return font;
	}

	/**
	 * Loads the font once, then draws every page with tokens replaced using 1-based page numbers,
	 * so index 0 is page 1 of totalPages. A null document does nothing.
	 */
	protected void drawWatermark(PDDocument pdf, boolean useCropBox) throws IOException {
		if (pdf != null) {
			PDFont font = loadFont(pdf);

			int totalPages = pdf.getNumberOfPages();
			for (int i = 0; i < totalPages; i++) {
				drawOnPage(pdf, i, PageNumberTokens.replaceTokens(getText(), i + 1, totalPages).split("\n"), font,
						useCropBox);
			}
		}
	}

	private void drawOnPage(PDDocument pdf, int pageIndex, String[] lines, PDFont font, boolean useCropBox) {
		PDPage page = pdf.getPage(pageIndex);
		// Appends after the existing content with compression and a reset graphics context, so
		// transforms left by the page's own content do not move the watermark.
		try (PDPageContentStream stream = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND,
				true, true)) {

			Color color = getColor();
			// Both fill and stroke get the color, the stroke being used for underlines.
			stream.setNonStrokingColor(color);
			stream.setStrokingColor(color);

			// Opacity applies through an extended graphics state to fill and stroke alike; 1.0 is
			// opaque.
			PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
			float opacity = getOpacity();
			gs.setNonStrokingAlphaConstant(opacity);
			gs.setStrokingAlphaConstant(opacity);

			stream.setGraphicsStateParameters(gs);

			transformPage(stream, page, useCropBox);

			drawLines(stream, lines, font);
		} catch (IOException e) {
			throw new JbsfException(e);
		}
	}

	/**
	 * With useCropBox the crop box replaces the media box. The box is rotated about the origin
	 * only to measure it, so a 612 by 792 box on a page rotated 90 gives bounds 792 wide and 612
	 * high; the stream is then rotated by the page rotation plus getAngle about the box centre,
	 * which becomes the origin for drawLines.
	 */
	private void transformPage(PDPageContentStream stream, PDPage page, boolean useCropBox) throws IOException {
		PDRectangle mediaBox = page.getMediaBox();
		if (useCropBox) {
			mediaBox = page.getCropBox();
		}
		double radians = Math.toRadians(page.getRotation());

		Matrix transform = Matrix.getRotateInstance(radians, 0, 0);
		Shape newShape = mediaBox.transform(transform);

		Rectangle bounds = newShape.getBounds();
		pageBounds = bounds;
		double newAngle = radians + getAngle(bounds);
		stream.transform(Matrix.getRotateInstance(newAngle, mediaBox.getLowerLeftX() + mediaBox.getWidth() / 2,
				mediaBox.getLowerLeftY() + mediaBox.getHeight() / 2));
	}

	private void drawLines(PDPageContentStream stream, String[] lines, PDFont font) throws IOException {
		int fontSize = getFontSize();

		stream.setFont(font, fontSize);

		// Bounding box height in 1000-unit glyph space scaled to the size; a 1000-unit box at size
		// 12 gives 12.
		float lineHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;

		// Centres the block on the origin before the subclass offset: three 12-point lines start
		// at 18 - 6 = 12, giving baselines 12, 0 and -12.
		float y = lineHeight * lines.length / 2 - lineHeight / 2 + getVerticalOffset(lineHeight, lines.length);
		for (String line : lines) {
			float textWidth = font.getStringWidth(line) / 1000f * fontSize;
			float x = getLineX(textWidth);
			stream.beginText();
			stream.newLineAtOffset(x, y);
			stream.showText(line);
			stream.endText();
			if (isUnderlined()) {
				// Integer division: size 24 puts the underline 3 below the baseline with width 2,
				// size 11 puts it 1 below.
				int underlineOffsetPx = (1 + fontSize / 12);
				stream.setLineWidth(fontSize / 12f);

				stream.moveTo(x, y - underlineOffsetPx);
				stream.lineTo(x + textWidth, y - underlineOffsetPx);
				stream.stroke();
			}
			y -= lineHeight;
		}
	}

	/**
	 * Default hooks: no extra rotation, no vertical shift, and each line centred on the origin.
	 */
	protected double getAngle(Rectangle bounds) {
		return 0;
	}

	protected float getVerticalOffset(float lineHeight, int lineCount) {
		return 0;
	}

	protected float getLineX(float textWidth) {
		return -1 * textWidth / 2f;
	}

}
