/*
 * Draws the layout subject centred inside a stroked rounded rectangle. prepare replaces the text
 * with the subject and sets the font size. For the StampAnnotation data type that size comes from
 * the bounds; otherwise it comes from a stampSize setting scaled by getScaleX. prepare also scales
 * the border width and corner arcs and builds the text colour from the line colour and alpha. draw
 * strokes the rectangle inset from the bounds and then draws the centred text through TextStamp.
 */
package com.wellaza.pdfps.textstamp;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

import java.awt.Color;

public class RoundedStamp extends TextStamp {
	private static final String stampSizeKey = "stampSize";
	private static final int defaultStampSize = 20;
	private static final int borderInset = 4;

	private int stampSize;
	private Color stampColor;
	private double arcWidth = 5;
	private double arcHeight = 5;

	public RoundedStamp(String value, Context context) {
		super(value, context);
	}

	/**
	 * The size starts at a sixth of the width, drops to five sixths of the height when it exceeds
	 * the height, and then to the width per character. Example: bounds 120x15 and text "PAID" give
	 * 20, which becomes 12.5; 4 times 12.5 fits in 120, so the result rounds to 13.
	 */
	private int computeStampSize() {
		double size = this.bounds.width / 6.0;
		if (size > this.bounds.height) {
			size = this.bounds.height - (this.bounds.height / 6.0);
		}

		// also limit by the number of characters of the stamp text
		if (text.length() * size > this.bounds.width) {
			size = this.bounds.width / text.length();
		}

		return (int) Math.round(size);
	}

	@Override
	public boolean prepare(Source source) {
		if (!super.prepare(source))
			return false;

		this.text = this.layout.getSubject();

		// for a standard StampAnnotation, the font size is derived from the bounds;
		// otherwise it comes from the stamp size setting
		if ("StampAnnotation".equals(this.dataType))
			stampSize = computeStampSize();
		else
			stampSize = (int) Math.round(this.source.getInteger(stampSizeKey, defaultStampSize) * getScaleX());

		this.fontSize = stampSize;
		this.lineWidth = (int) Math.round(borderInset * getScaleX());
		// The arcs multiply their current values, so each further prepare call compounds the
		// scaling.
		this.arcWidth = arcWidth * getScaleX();
		this.arcHeight = arcHeight * getScaleY();
		this.stampColor = toColor(this.lineColor, this.alpha);

		return true;
	}

	@Override
	protected Color textColor() {
		return this.stampColor;
	}

	@Override
	protected void prepareLayout() {
		centerVertically();
	}

	@Override
	public void draw(PdfDocument document, PdfPage page) {
		// With no page or no text, nothing is drawn, not even the border.
		if (page == null || text.length() == 0) {
			return;
		}

		applyStyle(page);

		double annotationY = bounds.getY();
		double annotationX = bounds.getX() + 2 * getScaleX();
		double annotationH = bounds.getHeight() - 3 * getScaleX();
		annotationY += 2 * getScaleX();

		// The rectangle is inset by 2 scaled units on the left and bottom and shrunk by 3 in each
		// dimension, then stroked without fill.
		page.drawRoundRect(annotationX, annotationY, bounds.getWidth() - 3 * getScaleX(), annotationH, arcWidth, arcHeight, false, this.stroke);

		alignCenter();
		super.draw(document, page);
	}

}
