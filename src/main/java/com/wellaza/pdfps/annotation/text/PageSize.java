/*
 * Page width and height as seen after rotation, taken from the media box.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;

import org.apache.pdfbox.pdmodel.PDPage;

@JbsfResponseObject
public class PageSize  {
	
	private float width = 0;
	private float height = 0;
	
	public PageSize(PDPage page) {
		// Reduced modulo 360, so 450 acts like 90; anything but 0 or 180 swaps the sides, e.g. a
		// 612 by 792 box rotated 90 gives width 792, height 612.
		int rotation = page.getRotation() % 360;
		if (rotation == 0 || rotation == 180) {
			width = page.getMediaBox().getWidth();
			height = page.getMediaBox().getHeight();
		} else {
			height = page.getMediaBox().getWidth();
			width = page.getMediaBox().getHeight();
		}
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

}
