/*
 * Maps an annotation's subtype to a mark object and initialises it with page data. The page's text
 * context is built at most once per instance, and only when a text-markup mark needs it; one
 * instance serves one page of one document.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.pdfps.text.PageContext;
import com.wellaza.pdfps.text.PageContextFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class AnnotationFactory {

	private PDDocument document;
	private int pageIndex;
	private PageContext pageContext = null;
	private int textLimit;
	
	
	public AnnotationFactory(PDDocument document, int index, int stringLimit) {
		super();
		this.document = document;
		pageIndex = index;
		textLimit = stringLimit;
	}

	Mark createHandler(PDAnnotation annotation) {
		Mark handler = null;
		// Any other subtype yields null, which the extractor treats as keeping the annotation.
		switch (annotation.getSubtype()) {
			case "Highlight":
				handler = new HighlightHandler(); break;
			case "StrikeOut":
				handler = new StrikeoutHandler(); break;
			case "Link":
				handler = new HyperlinkAnnotation(); break;
		}
		if (handler != null) {
			try {
				// Cached after the first text-markup annotation and reused for the rest of the
				// page; other handlers receive whatever is cached, possibly null.
				if (handler instanceof TextMarkupAnnotation && pageContext == null) {
					pageContext = PageContextFactory.extractFromPageIndex(document, pageIndex, textLimit);
				}				
				handler.init(document, pageIndex, annotation, pageContext);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return handler;
	}
}
