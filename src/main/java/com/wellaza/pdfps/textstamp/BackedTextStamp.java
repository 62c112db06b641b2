/*
 * Draws text over a filled background shape. prepare runs the base text setup, then narrows the
 * bounds when a border width is set and trims the font size. It then builds an anonymous Element
 * whose fill colour and opacity come from this class's overrides, white at alpha 0x3f unless a
 * subclass changes them. draw paints that background first and the text second, so the text lands
 * on top.
 */
package com.wellaza.pdfps.textstamp;

import com.wellaza.pdfps.draw.Element;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

import java.awt.Color;

public class BackedTextStamp extends TextStamp {
	private static final int defaultAlpha = 0x3f;
	private static final int whiteRgb = Color.WHITE.getRGB();

	protected Element background;

	public BackedTextStamp(String dataType, Context context) {
		super(dataType, context);
	}

	@Override
	public boolean prepare(Source source) {
		if (!super.prepare(source))
			return false;

		// Example: with lineWidth 2, x moves right by 2, y moves by 1 and width shrinks by 3,
		// while height is kept.
		if (this.lineWidth > 0.0) {
			this.bounds.setRect(this.bounds.getX() + this.lineWidth, this.bounds.getY() + 1.0,
					this.bounds.getWidth() - this.lineWidth * 1.5, this.bounds.height);
		}

		// Resets to the unscaled layout size, so the getScaleX factor applied in TextStamp.prepare
		// does not carry over here.
		this.fontSize = this.baseFontSize;

		// Reserve some space by making the font-size slightly smaller.
		if (this.fontSize != 12.0)
			this.fontSize = this.fontSize * 0.99999;

		// The anonymous element calls back into this instance, so a subclass that overrides
		// defaultFillColor or defaultOpacity also recolours the background.
		background = new Element(dataType, this.source) {
			@Override
			protected Integer defaultFillColor() {
				return BackedTextStamp.this.defaultFillColor();
			}

			@Override
			protected int defaultOpacity() {
				return BackedTextStamp.this.defaultOpacity();
			}
		};
		background.prepare(source);

		return true;
	}

	@Override
	protected Integer defaultFillColor() {
		return whiteRgb;
	}

	@Override
	protected int defaultOpacity() {
		return defaultAlpha;
	}

	@Override
	public void draw(PdfDocument document, PdfPage page) {
		// draw the stamp background
		background.draw(document, page);

		// draw the text
		super.draw(document, page);
	}
}
