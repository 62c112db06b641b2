/*
 * Single drawing entry point the factory returns, implemented by both watermark variants.
 */
package com.wellaza.pdfps.watermark;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public interface WatermarkApplier {
	void drawWatermark(PDDocument pdf, boolean useCropBox) throws IOException;
}
