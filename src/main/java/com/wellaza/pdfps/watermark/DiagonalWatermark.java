/*
 * Watermark variant whose text is turned to run along the page diagonal, rising by default and
 * falling when slope contains DOWN in any case.
 */
package com.wellaza.pdfps.watermark;

import java.awt.Rectangle;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class DiagonalWatermark extends Watermark implements WatermarkApplier {

	private String slope;
	public DiagonalWatermark(WatermarkItem watermarkConfig) {
		super(watermarkConfig);
		slope = watermarkConfig.slope;
		
	}
	@Override
	public void drawWatermark(PDDocument pdf, boolean useCropBox) throws IOException {
		super.drawWatermark(pdf, useCropBox);
	}
	
	@Override
	protected double getAngle(Rectangle bounds) {
		// Angle of the displayed page's diagonal: a 612 by 792 page gives atan(792/612), about 52
		// degrees, and the same page rotated 90 degrees gives about 38.
		double angle = Math.atan((double)bounds.height / bounds.width);
		if (slope.toUpperCase().contains("DOWN")) {
			angle = -angle;
		}
		return angle;
	}
	
	@Override
	protected float getVerticalOffset(float lineHeight, int lineCount) {
		return -lineHeight / 6 ;
	}

}
