/*
 * Response object for one page of markup: its number, width, height, list of mark changes and an
 * error message. The fields are private and have setters but no getters.
 */
package com.wellaza.pdfps.markup2;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.List;

@JbsfResponseObject
public class MarkupPage {

	private int number;
	private double width;
	private double height;
	private List<MarkChange> markup;
	private String error;

	public void setNumber(final int number) {
		this.number = number;
	}

	public void setWidth(final double width) {
		this.width = width;
	}

	public void setHeight(final double height) {
		this.height = height;
	}

	public void setMarkup(final List<MarkChange> markup) {
		this.markup = markup;
	}

	public void setError(final String error) {
		this.error = error;
	}

}
