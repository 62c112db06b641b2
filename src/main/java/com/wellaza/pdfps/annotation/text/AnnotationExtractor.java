/*
 * Loads a PDF, turns its highlight, strike-out and link annotations into marks, and saves a copy
 * of the document without the annotations that became valid marks. The constructor opens the
 * document; extract walks the pages in order, builds marks through a per-page AnnotationFactory,
 * collects the valid ones in a MarkList, then saves and closes the document, so an instance serves
 * a single extract call.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.pdf.FileHelper;
import com.wellaza.pdf.PdfLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class AnnotationExtractor {

	private String outputPath;
	private PDDocument document;
	private int textLimit;

	public AnnotationExtractor(ExtractConfiguration config) throws IOException {
		outputPath = config.target;
		document = PdfLoader.loadDocumentFile(config.source, config.password);
		textLimit = config.textExtractionPerPageLimit;
	}
	
	public MarkList extract() throws IOException {
		try {
			MarkList markList = new MarkList();
			int pageIndex = 0;
			for (PDPage page : document.getPages()){
				List<PDAnnotation> pageAnnotations = page.getAnnotations();
				List<PDAnnotation> keptAnnotations = new ArrayList<>();
				// A new factory for each page keeps its cached text context tied to that page;
				// pageIndex is zero-based.
				AnnotationFactory factory = new AnnotationFactory(document, pageIndex, textLimit);			
				if (pageAnnotations.size() > 0) {
					for (PDAnnotation annotation : pageAnnotations) {
						Mark mark = factory.createHandler(annotation);
						// Any other subtype (null mark) or an invalid mark stays on the page; only
						// valid marks leave it, e.g. a page with 3 annotations and 1 valid mark is
						// saved with 2.
						if (mark == null || !mark.isValid()) {
							keptAnnotations.add(annotation);
						} else {
							markList.add(mark);
						}
					}
				}
				page.setAnnotations(keptAnnotations);
				pageIndex++;
			}
			document.save(outputPath);
			return markList;
		} finally {
			FileHelper.closeDocument(document);
		}
	}
}
