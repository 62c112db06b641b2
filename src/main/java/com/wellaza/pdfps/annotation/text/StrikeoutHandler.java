package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;
import com.wellaza.pdfps.text.PageContext;

import java.io.IOException;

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
		try {
			color = String.format("#%06X", (0xFFFFFF & annotation.getColor().toRGB()));
		} catch (IOException | RuntimeException e) {
			// no usable colour: the mark is not valid and the annotation stays
		}
	}
	
	@Override
	public boolean isValid() {
		return color != null && 
				lineGroups.size() > 0 && 
				startIndex > -1 &&
				lineGroups.get(0).lines.size() > 0 &&
				textLength > 0 &&
				selectedText.length() == textLength;
	}


}
