package com.wellaza.pdfps.watermark;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PlainWatermark extends Watermark implements WatermarkApplier {

	private VerticalAlign verticalAlign = VerticalAlign.MIDDLE;
	private HorizontalAlign horizontalAlign = HorizontalAlign.CENTER;
	
	public PlainWatermark(WatermarkItem watermarkConfig) {
		super(watermarkConfig);
	}

	@Override
	public void drawWatermark(PDDocument pdf, boolean useCropBox) throws IOException {
		super.drawWatermark(pdf, useCropBox);
	}

	
	@Override
	protected float getVerticalOffset(float lineHeight) {
		if (verticalAlign == VerticalAlign.MIDDLE) {
			return -lineHeight / 5;
		}
		return 0f;
	}
}
