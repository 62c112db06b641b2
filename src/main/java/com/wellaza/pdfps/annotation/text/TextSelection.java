/*
 * Location of a selected text run on one page: one-based page number, page size after rotation,
 * start offset and length, and the rectangles covering its lines.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

@JbsfResponseObject
public class TextSelection  {
	
	PageSize pageData; 
	private int pageNumber = 0; 
	private int startIndex = 0;
	private int textLength = 0;
	ArrayList<Rectangle2D.Double> lines = new ArrayList<Rectangle2D.Double>();

	/**
	 * pageIndex is zero-based and must name an existing page; the stored pageNumber is one higher.
	 */
	public TextSelection(PDDocument document, int pageIndex) {
		PDPage page = document.getPage(pageIndex);
		pageNumber = pageIndex + 1;
		pageData = new PageSize(page);
	}

	public void setLines(ArrayList<Rectangle2D.Double> newLines) {
		// Appends rather than replaces, so two calls with 2 and 3 rectangles leave 5.
		lines.addAll(newLines);
	}

	public ArrayList<Rectangle2D.Double> getLines() {
		return lines;
	}
		
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
	public void setTextLength(int textLength) {
		this.textLength = textLength;
	}

}
