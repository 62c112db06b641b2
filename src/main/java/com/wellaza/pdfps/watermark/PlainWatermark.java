/*
 * Watermark variant that keeps the text level and places the block at one of nine spots from its
 * vertical and horizontal alignment, defaulting to middle and centre.
 */
package com.wellaza.pdfps.watermark;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PlainWatermark extends Watermark implements WatermarkApplier {

	private VerticalAlign verticalAlign = VerticalAlign.MIDDLE;
	private HorizontalAlign horizontalAlign = HorizontalAlign.CENTER;
	
	/**
	 * Alignment names match case-insensitively; an unknown or null value leaves the default.
	 */
	public PlainWatermark(WatermarkItem watermarkConfig) {
		super(watermarkConfig);
		for (VerticalAlign align : VerticalAlign.values()) {
			if (align.name().equalsIgnoreCase(watermarkConfig.verticalAlign)) {
				verticalAlign = align;
			}
		}
		for (HorizontalAlign align : HorizontalAlign.values()) {
			if (align.name().equalsIgnoreCase(watermarkConfig.horizontalAlign)) {
				horizontalAlign = align;
			}
		}
	}

	@Override
	public void drawWatermark(PDDocument pdf, boolean useCropBox) throws IOException {
		super.drawWatermark(pdf, useCropBox);
	}

	
	@Override
	protected float getVerticalOffset(float lineHeight, int lineCount) {
		// top and bottom move the centred block of lines up or down to the page's edge
		float shift = (pageBounds.height - lineHeight * lineCount) / 2;
		// On a 792 high page with one 20-point line, shift is 386, so TOP returns 382 and
		// drawLines puts the baseline 14 below the top edge; BOTTOM returns -390, 6 above the
		// bottom edge.
		if (verticalAlign == VerticalAlign.TOP) {
			return shift - lineHeight / 5;
		} else if (verticalAlign == VerticalAlign.BOTTOM) {
			return -shift - lineHeight / 5;
		}
		return -lineHeight / 5;
	}

	@Override
	protected float getLineX(float textWidth) {
		if (horizontalAlign == HorizontalAlign.LEFT) {
			return -pageBounds.width / 2f;
		} else if (horizontalAlign == HorizontalAlign.RIGHT) {
			return pageBounds.width / 2f - textWidth;
		}
		return super.getLineX(textWidth);
	}
}
