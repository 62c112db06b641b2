/*
 * Draws the metadata string at a fixed size of 8, centred, in the layout's default font colour,
 * replacing what TextStamp.prepare chose. drawText uses TextBlockWriter with the stamp's own text
 * height as the region height rather than the page height. isClipped returns false, and that flag
 * is passed to the writer.
 */
package com.wellaza.pdfps.textstamp;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.wellaza.pdfps.render.text.TextBlockWriter;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;
import com.gnostice.pdfone.fonts.PdfFont;

public class SimpleTextStamp extends TextStamp {
	private static final double defaultSize = 8.0;

	public SimpleTextStamp(String text, Context context) {
		super(text, context);
	}

	public SimpleTextStamp(String text, String aFontName, String aHexColorString, double aFontSize, int anAlignment) {
		super(text, aFontName, aHexColorString, aFontSize, anAlignment);
	}

	@Override
	public boolean prepare(Source source) {
		if (!super.prepare(source))
			return false;

		this.text = metadata;
		this.colorValue = layout.getDefaultFontColor();
		this.fontSize = defaultSize;

		alignCenter();

		return true;
	}

	@Override
	protected void drawText(PdfPage page, String aText, PdfFont aFont, int anAlignment, float lineSpacing,
			boolean hasStrikethrough) {
		// Runs the layout hook before the region is built, as the base drawText does, so any
		// adjustment to textY is included.
		prepareLayout();

		PdfRect aRegion = new PdfRect(textX, textY, textWidth, textHeight);
		TextBlockWriter writer = new TextBlockWriter();

		// Draws this.text, not aText, and always uses a line spacing of 1.0.
		writer.drawText(page, this.text, aFont, this.textAlign, aRegion, 1.0f, hasStrikethrough, this.isClipped());
	}

	@Override
	protected boolean isClipped() {
		return false;
	}

}
