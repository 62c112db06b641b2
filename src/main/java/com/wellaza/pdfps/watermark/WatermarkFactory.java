/*
 * Maps an item's type to the diagonal or plain variant; any other type, including null, gives
 * null, which the caller skips.
 */
package com.wellaza.pdfps.watermark;

public class WatermarkFactory {

	public static WatermarkApplier createWatermark(WatermarkItem watermarkConfig) {
		if (watermarkConfig.type == WatermarkItem.WatermarkType.diagonalText) {
			return new DiagonalWatermark(watermarkConfig);
		} else if (watermarkConfig.type == WatermarkItem.WatermarkType.text) {
			return new PlainWatermark(watermarkConfig);
		} 
		return null;
	}
}
