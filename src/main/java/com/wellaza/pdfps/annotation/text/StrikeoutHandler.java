/*
 * Strike-out mark that reuses the text location from TextMarkupAnnotation, records the annotation
 * colour as hex and carries a fixed thickness of 2.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;
import com.wellaza.pdfps.text.PageContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

@JbsfResponseObject
public class StrikeoutHandler extends TextMarkupAnnotation implements AnnotationHandler {
	
	final MarkType type = MarkType.StrikethroughAnnotation;
	private String color;
	
	private int thickness = 2;
	
	@Override
	public void init(PDDocument document, int pageIndex, PDAnnotation annotation, PageContext context) {
		super.init(document, pageIndex, annotation, context);
		color = hexColor(annotation);
	}
	
	@Override
	public boolean isValid() {
		// Same acceptance rules as a highlight: a colour, a first line group with lines, a
		// non-negative start index, and selected text exactly textLength characters long.
		return color != null && 
				lineGroups.size() > 0 && 
				startIndex > -1 &&
				lineGroups.get(0).lines.size() > 0 &&
				textLength > 0 &&
				selectedText.length() == textLength;
	}


}
