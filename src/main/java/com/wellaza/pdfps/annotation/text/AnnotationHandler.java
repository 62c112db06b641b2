/*
 * Contract for marks built from a PDF annotation: init fills the mark from the annotation and page
 * context, then isValid tells whether the result can be used; the type parameter is unused.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.pdfps.text.PageContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public interface AnnotationHandler<T> {
	void init(PDDocument document, int pageIndex, PDAnnotation annotation, PageContext context);
	
	boolean isValid();
}
