/*
 * Common base for extracted marks: init records the one-based page number, a random id,
 * ISO-formatted creation and modification dates, and fresh response holders. The base isValid
 * always returns false, so a plain Mark is never accepted by the extractor.
 */
package com.wellaza.pdfps.annotation.text;

import java.util.UUID;

import com.wellaza.pdf.PdfDates;
import com.wellaza.pdfps.text.PageContext;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class Mark implements AnnotationHandler {
	
	enum MarkType {
		HighlightAnnotation,
		StrikethroughAnnotation,
		TextHyperlinkAnnotation
	}
	
	enum InteractionMode {
		Full,
		SelectionDisabled
	}
	
	protected String uid;
	protected InteractionMode interactionMode = InteractionMode.Full;
	protected int pageNumber;

	protected String creationDateTime;
	protected String modificationDateTime;

	ResponseData data;
	AnnotationResponse conversation;
	
	
	public void init(PDDocument document, int pageIndex, PDAnnotation annotation, PageContext context) {
		pageNumber = pageIndex + 1;
		// A new UUID on every init, so extracting the same annotation twice gives different ids.
		uid = String.valueOf(UUID.randomUUID());
		// The creation date is read as a raw string from the annotation dictionary, the
		// modification date through the annotation accessor; both pass through PdfDates.toIsoDate.
		creationDateTime = PdfDates.toIsoDate(annotation.getCOSObject().getString(COSName.CREATION_DATE));
		modificationDateTime = PdfDates.toIsoDate(annotation.getModifiedDate());
		conversation = new AnnotationResponse();
		data = new ResponseData();
	}
	
	public boolean isValid() {
		return false;
	}

}
