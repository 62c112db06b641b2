/*
 * Burns redaction markup into a PDF. run loads the source into a PdfDocument, parses the markup
 * into the shared AnnotationSet and form values, and, when content must be removed, opens the same
 * file with PDFBox to clip images and strip forms, bookmarks or comments. In that case the PDFBox
 * result is copied back into a new PdfDocument, on which the elements are rendered and saved to
 * the target. Both document fields are shared by every step and are closed in run's finally block
 * whatever fails.
 */
package com.wellaza.pdfps.redaction;

import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdf.PdfLoader;
import com.wellaza.pdfps.contentclip.PdfRedactor;
import com.wellaza.pdfps.draw.Element;
import com.wellaza.pdfps.markup.AnnotationSet;
import com.wellaza.pdfps.redaction.parse.MarkupListener;
import com.wellaza.pdfps.redaction.parse.MarkupReader;
import com.wellaza.pdfps.redaction.parse.MarkupReaderFactory;
import com.wellaza.pdfps.redaction.config.RedactConfiguration;
import com.wellaza.pdfps.redaction.model.MarkupParser;
import com.wellaza.pdfps.redaction.model.RedactionContext;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.render.text.FontScanner;
import com.wellaza.pdfps.render.text.StringConstants;
import com.gnostice.pdfone.PDFOne;
import com.gnostice.pdfone.PdfDocument;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.everit.json.schema.ValidationException;

public class RedactionJob {
	
	private static final Logger LOG = LogManager.getLogger(RedactionJob.class);
	private RedactConfiguration config;
	private boolean removeAcroForm = false;
	/**
	 * Passed to PdfRedactor as its clipping tolerance.
	 */
	private final double clipTolerance = 1;
	/**
	 * Maps element data types to the names accepted in includeCategories; a type missing here has
	 * no category and is never filtered out.
	 */
	private final static Map<String, String> CATEGORY_BY_TYPE = new HashMap<>();
	private static final String XFA_MESSAGE = "Loaded PDF is XFA";
	
	/**
	 * Filled by loadRedactionMarkup, updated against a RedactionContext, then rendered; its
	 * rectangles per page drive the PDFBox image clipping.
	 */
	public final AnnotationSet redactor = new AnnotationSet();
	/**
	 * Property pairs from the markup, handed to every RedactionContext; a repeated key keeps its
	 * last value.
	 */
	public final Map<String, String> formValues = new HashMap<>();
	
	private PdfDocument pdfOneDocument;
	private PDDocument pdfBoxDocument;
	
	static {
		CATEGORY_BY_TYPE.put("EllipseAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("FreehandAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("HighlightAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("ImageStampAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("LineAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("PolylineAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("RectangleAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("StampAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("StrikethroughAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("TextAnnotation", "annotations");
		CATEGORY_BY_TYPE.put("TextHyperlinkAnnotation", "annotations");

		CATEGORY_BY_TYPE.put("ImageStampRedaction", "redactions");
		CATEGORY_BY_TYPE.put("RectangleRedaction", "redactions");
		CATEGORY_BY_TYPE.put("PageRedaction", "redactions");
		CATEGORY_BY_TYPE.put("StampRedaction", "redactions");
		CATEGORY_BY_TYPE.put("TextRedaction", "redactions");
		CATEGORY_BY_TYPE.put("TextSelectionRedaction", "redactions");
		CATEGORY_BY_TYPE.put("TransparentRectangleRedaction", "redactions");
		
		CATEGORY_BY_TYPE.put("FreehandSignature", "signatures");
		CATEGORY_BY_TYPE.put("TextAreaSignature", "signatures");
		CATEGORY_BY_TYPE.put("TextInputSignature", "signatures");
		CATEGORY_BY_TYPE.put("TextSignature", "signatures");
	}
	
	private static void openDocument(PdfDocument doc, String path, String password) throws Exception {
		if (password != null && !password.isEmpty()) {
			// The handler is installed only for a non-empty password.
			doc.setOnPasswordHandler((document, fileName) -> password);
		}
		doc.load(path);
		// XFA documents are refused only after loading, so the document is already open when the
		// error is thrown.
		if(doc.isXFA()) {
			LOG.error(XFA_MESSAGE, "filepath", path);
			throw new JbsfException(XFA_MESSAGE, JbsfException.SERVER_ERROR_NUMBER);
		}
	}
	
	public void loadPdfBoxDocument() throws Exception {
		pdfBoxDocument = PdfLoader.loadDocumentFile(config.source, config.password);
	}
	
	public void loadPdfOneDocument() throws Exception {
		// Assigned before opening, so a load or XFA failure still leaves it for closeDocuments to
		// close.
		pdfOneDocument = new PdfDocument();
		openDocument(pdfOneDocument, config.source, config.password);
	}
	
	/**
	 * Round-trips through an in-memory byte array, so the whole saved file is held in memory while
	 * the copy loads.
	 */
	public static PdfDocument convertToPdfOne(PDDocument document) throws Exception {
		PdfDocument result = new PdfDocument();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		document.save(baos);
		result.load(baos.toByteArray());
		return result;
	}
	
	public void reloadFromPdfBox() throws Exception {
		// The previous PdfDocument is closed before the PDFBox copy replaces it, so only one stays
		// open.
		if (pdfOneDocument != null) {
			pdfOneDocument.close();
			pdfOneDocument = null;
		}
		pdfOneDocument = convertToPdfOne(pdfBoxDocument);
	}
	
	public void saveOutput() throws Exception {
		pdfOneDocument.setOpenAfterSave(false);
		pdfOneDocument.save(config.target);
	}
	
	public void closeDocuments() throws Exception {
		if (pdfOneDocument != null) {
			pdfOneDocument.close();
			pdfOneDocument = null;
		}
		if (pdfBoxDocument != null) {
			pdfBoxDocument.close();
			pdfBoxDocument = null;
		}
	}
	
	public RedactionJob(RedactConfiguration config) {
		this.config = config;
		// Only the exact, case-sensitive entry "acroform" enables form removal; a null list leaves
		// it off.
		this.removeAcroForm = config.removeFormFields != null && Arrays.asList(config.removeFormFields).contains("acroform");
	}
	
	public void run() throws Exception {
		// Activation comes before the try block, so if it fails there are no documents yet to
		// close.
		PDFOne.activate(StringConstants.encodedValueA, StringConstants.encodedValueB);
		try {
			FontScanner.initialize(config.fontsFolder);
			loadPdfOneDocument();
			// Markup must be loaded before redactImages, which reads the rectangles the loaded
			// elements produce.
			loadRedactionMarkup();
			// PDFBox is opened only when something visible must be removed or when form, bookmark
			// or hidden-comment removal is requested; otherwise the job uses the PdfDocument
			// alone.
			if (redactor.hasVisible() || removeAcroForm || config.bookmarks == RedactConfiguration.BookmarkOption.removeAll || config.comments == RedactConfiguration.CommentOption.removeHidden) {
				redactImages();
			}
			// Null means redactImages did not run, so elements are updated here; otherwise they
			// were already updated there against the original PdfDocument, which is now swapped
			// for the PDFBox result before rendering.
			if (pdfBoxDocument == null) {
				redactor.update(new RedactionContext(pdfOneDocument, config.useCropBox, formValues, config.isDraftMode(), config.opacity, config.textOpacity));
			} else {
				reloadFromPdfBox();
			}
			redactor.render(pdfOneDocument);
			saveOutput();
		} finally {
			closeDocuments();
		}
	}
	
	private void redactImages() throws Exception {
		try {
			loadPdfBoxDocument();
			redactor.update(new RedactionContext(pdfOneDocument, config.useCropBox, formValues, config.isDraftMode(), config.opacity, config.textOpacity));
			PdfRedactor pdfRedactor = new PdfRedactor(pdfBoxDocument, redactor.getRectsByPage(), removeAcroForm, clipTolerance, config.bookmarks, config.comments, config.sharedImages);
			pdfRedactor.redact();
			if (pdfRedactor.isRedactionFailed()) {
				LOG.error("Some images were not redacted properly.");
				throw new JbsfException("InternalError", JbsfException.SERVER_ERROR_NUMBER, "Some images were not redacted properly.");
			}
		} catch (Exception e) {
			// The message tells a PDFBox open failure (field still null) apart from a failure
			// during clipping, including the isRedactionFailed error above; the exception is
			// rethrown unchanged.
			LOG.error("[pdfbox] Error " + (pdfBoxDocument==null ? "opening PDF file." : "while applying redaction to images in PDF; the resulting images WILL NOT BE REDACTED."), e);
			throw e;
		}
	}
	
	private boolean isCategoryIncluded(Element element) {
		String category = CATEGORY_BY_TYPE.get(element.dataType);
		// With no includeCategories every element passes; with ["redactions"], a
		// HighlightAnnotation is dropped but an element of an unmapped type is kept.
		if (category != null && config.includeCategories != null) {
			return Arrays.stream(config.includeCategories).anyMatch(category::equals);
		}
		return true;
	}
	
	void loadRedactionMarkup() throws Exception {
		MarkupListener listener = new MarkupListener() {

			@Override
			public void onMark(Context markup) {
				Element e = MarkupParser.create(markup);
				// The parser may return null for markup it does not turn into an element; such
				// entries are skipped.
				if(e != null && isCategoryIncluded(e)) {
					redactor.add(e);
				}
			}

			@Override
			public void onProperty(String key, String value) {
				formValues.put(key, value);
			}};
		
		MarkupReader reader = MarkupReaderFactory.create(config.redaction, listener);
		
		// Only JSON syntax and schema validation errors become input errors here; any other parse
		// failure propagates to the caller.
		try {
			reader.parse();
		} catch (JsonParseException jpe) {
			LOG.error("InvalidJson", jpe.toString());
			throw new JbsfException("InvalidJson", JbsfException.INPUT_ERROR_NUMBER);
		} catch (ValidationException ve) {
			LOG.error("InvalidMarkup", ve.toJSON());
			throw new JbsfException("InvalidMarkup", JbsfException.INPUT_ERROR_NUMBER);
		}
	}
}
