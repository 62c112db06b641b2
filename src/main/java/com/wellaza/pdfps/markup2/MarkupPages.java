/*
 * Response bean wrapping a list of markup pages; the list starts empty rather than null, and
 * setPages replaces it by reference.
 */
package com.wellaza.pdfps.markup2;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.ArrayList;
import java.util.List;

@JbsfResponseObject
public class MarkupPages {
	
	private List<MarkupPage> pages = new ArrayList<>();

	public List<MarkupPage> getPages() {
		return pages;
	}

	public void setPages(final List<MarkupPage> pages) {
		this.pages = pages;
	}

}
