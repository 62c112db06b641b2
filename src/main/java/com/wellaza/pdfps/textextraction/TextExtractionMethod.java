/*
 * Handles the extractText request by sizing the document cache from the thread count, parsing the
 * pages text into a PagesRange, and giving the source, password, sorting, annotation, crop box and
 * per-page limit settings to a PageContextFactory, whose extractDocument result becomes the
 * response.
 */
package com.wellaza.pdfps.textextraction;

import com.wellaza.pdf.DocumentCache;
import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.util.PagesRange;
import com.wellaza.pdfps.text.PageContextFactory;

/** 
 * The text extraction method using input parsed by {@link TextExtractionConfiguration}.
 */
@ConfigurationDefinition(
		value=TextExtractionConfiguration.class,
		methodName="extractText")
public class TextExtractionMethod implements JbsfMethod {
	
	public Object handleRequest(final JbsfConfiguration configuration) {
		// Runs before the factory is built, so the cache is already configured when extraction
		// starts.
		DocumentCache.configure(configuration.threadCount);

		final TextExtractionConfiguration extractionConfig = (TextExtractionConfiguration) configuration;
		final String pages = extractionConfig.pages;
		// RTL sorting goes to extractDocument, not to the factory constructor like the other
		// flags.
		final boolean sortRTLExtractedText = extractionConfig.sortRTLExtractedText;
		final PagesRange range = new PagesRange(pages);
		
		return new PageContextFactory(extractionConfig.source, 
				extractionConfig.password, 
				extractionConfig.sortExtractedTextByPosition,
				extractionConfig.ignoreGotoAnnotations,
				extractionConfig.useCropBox, 
				extractionConfig.textExtractionPerPageLimit).extractDocument(range, sortRTLExtractedText);
	}
}
