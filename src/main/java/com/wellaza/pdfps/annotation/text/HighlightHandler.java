/*
 * Highlight mark that inherits the located text and line geometry from TextMarkupAnnotation and
 * adds the annotation colour as hex.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;
import com.wellaza.pdfps.text.PageContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

@JbsfResponseObject
public class HighlightHandler extends TextMarkupAnnotation implements AnnotationHandler {
	

	final MarkType type = MarkType.HighlightAnnotation;
	private String fillColor;
	
	@Override
	public void init(PDDocument document, int pageIndex, PDAnnotation annotation, PageContext context) {
		super.init(document, pageIndex, annotation, context);
		fillColor = hexColor(annotation);
	}

	@Override
	public boolean isValid() {		
		// Checks short-circuit left to right, so lineGroups.get(0) is reached only for a non-empty
		// list; the selected text must match textLength exactly, e.g. 12 against 11 characters
		// fails.
		return fillColor != null && 
				lineGroups.size() > 0 && 
				startIndex > -1 &&
				lineGroups.get(0).lines.size() > 0 &&
				textLength > 0 &&
				selectedText.length() == textLength;
		
	}
	
}
