/*
 * Adds a page's text to the markup page response, with its rectangles kept as a single string.
 */
package com.wellaza.pdfps.markup2;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public class PageText extends MarkupPage {

	private String text;
	private String rectangles;

	public void setText(final String text) {
		this.text = text;
	}

	public void setRectangles(final String rectangles) {
		this.rectangles = rectangles;
	}

}
