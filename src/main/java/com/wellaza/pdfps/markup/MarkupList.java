/*
 * Wraps a list of Markup entries under the JbsfResponseObject annotation.
 */
package com.wellaza.pdfps.markup;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.ArrayList;
import java.util.List;

@JbsfResponseObject
public class MarkupList {

	private List<Markup> markups;

	/**
	 * Starts with an empty list, so getMarkups returns non-null until setMarkups replaces it.
	 */
	public MarkupList() {
		markups = new ArrayList<Markup>();
	}

	public List<Markup> getMarkups() {
		return markups;
	}

	public void setMarkups(List<Markup> markups) {
		this.markups = markups;
	}
	
}
