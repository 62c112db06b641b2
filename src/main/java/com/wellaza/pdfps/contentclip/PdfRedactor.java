/*
 * Redacts a PDFBox document in place: `redact()` first removes the outline and the AcroForm when
 * configured. Then, for each page that has regions, it rotates the regions to the page rotation
 * and clips the page content through ContentClipper. It then records image transforms with an
 * ImageTransformEngine, blackens the intersecting image areas and drops or scrubs annotations.
 * `redact()` resets `pageStates` and `redactionFailed` first, and the engine for a page must have
 * processed it before `redactResources` looks up transforms. `imageUseCounts` is filled only in
 * preserve mode; otherwise it stays empty and no image is skipped.
 */
package com.wellaza.pdfps.contentclip;

import com.wellaza.pdf.PageBoxes;
import com.wellaza.pdfps.redaction.config.RedactConfiguration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSUpdateInfo;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

public class PdfRedactor
{
	/**
	 * Lookup from a Transparency or BufferedImage type constant to a readable name, filled by the
	 * second static block.
	 */
	public final static HashMap<Integer, String> IMAGE_TYPE_NAMES = new HashMap<Integer, String>();
	private final static Logger LOGGER = LogManager.getLogger(PdfRedactor.class);

	/**
	 * Share of the shield's area that an intersection must exceed in non-binary mode of
	 * `overlapsSignificantly`.
	 */
	private final static double OVERLAP_THRESHOLD = 0.4;
	/**
	 * Share of the tested region's own area that an intersection must exceed in non-binary mode of
	 * `overlapsSignificantly`.
	 */
	private final static double CONTAINMENT_THRESHOLD = 0.4;

	/**
	 * Annotation subtypes that are scrubbed in removeHidden mode, stored as String hash codes and
	 * matched against `subType.hashCode()` rather than by string equality.
	 */
	private final static Set<Integer> HIDEABLE_ANNOTATION_HASHES;
	static {
	    Set<Integer> set = new HashSet<Integer>();
	    final int[] hashes = {"Caret".hashCode(),
			"Circle".hashCode(),
			"FileAttachment".hashCode(),
			"FreeText".hashCode(),
			"Highlight".hashCode(),
			"Ink".hashCode(),
			"Line".hashCode(),
			"Polygon".hashCode(),
			"PolyLine".hashCode(),
			"Sound".hashCode(),
			"Square".hashCode(),
			"Squiggly".hashCode(),
			"Stamp".hashCode(),
			"StrikeOut".hashCode(),
			"Text".hashCode(),
			"Underline".hashCode()};
	    for(int hash : hashes) {
	    	set.add(hash);
	    }
	    HIDEABLE_ANNOTATION_HASHES = set;
	}

	static {
		IMAGE_TYPE_NAMES.put(Transparency.BITMASK, "BITMASK");
		IMAGE_TYPE_NAMES.put(Transparency.OPAQUE, "OPAQUE");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_3BYTE_BGR, "TYPE_3BYTE_BGR");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_4BYTE_ABGR, "TYPE_4BYTE_ABGR");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_4BYTE_ABGR_PRE, "TYPE_4BYTE_ABGR_PRE");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_BYTE_BINARY, "TYPE_BYTE_BINARY");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_BYTE_GRAY, "TYPE_BYTE_GRAY");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_BYTE_INDEXED, "TYPE_BYTE_INDEXED");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_CUSTOM, "TYPE_CUSTOM");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_INT_ARGB, "TYPE_INT_ARGB");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_INT_ARGB_PRE, "TYPE_INT_ARGB_PRE");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_INT_BGR, "TYPE_INT_BGR");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_INT_RGB, "TYPE_INT_RGB");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_USHORT_555_RGB, "TYPE_USHORT_555_RGB");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_USHORT_565_RGB, "TYPE_USHORT_565_RGB");
		IMAGE_TYPE_NAMES.put(BufferedImage.TYPE_USHORT_GRAY, "TYPE_USHORT_GRAY");
	}

	/**
	 * Redaction regions keyed by zero-based page index; the map passed to the constructor is held
	 * directly and read once per page in `redact()`.
	 */
	private final Map<Integer, List<Rectangle2D.Double>> pageRegions;
	private final PDDocument document;

	// INVARIANT: All 'int' page index fields are zero-based.
	// INVARIANT: All spatial x,y,width,height fields are in awt space.

	private Map<PDPage, ImageTransformEngine> pageStates;
	/**
	 * Set only by the catch block of `redactImage`, so it reports image failures alone; content,
	 * annotation and form steps never set it.
	 */
	private boolean redactionFailed;

	/**
	 * Given the regions that need redaction, determines if the given region intersects any of them.
	 * @return true if region intersects regions.
	 */
	private static boolean intersectsAny(
			Rectangle2D.Double region, List<Rectangle2D.Double> regions) {
		// Stops at the first intersecting shield; an empty list yields false.
		for (Rectangle2D.Double shield : regions) {
			if (region.intersects(shield)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Given an area and a list of regions, determine if a criteria for region overlap is satisfied. With binary set,
	 * any intersection counts; otherwise the intersection must exceed a fixed share of the area of either rectangle.
	 */
	private static boolean overlapsSignificantly(
			Rectangle2D.Double region, List<Rectangle2D.Double> regions, boolean binary) {
		// Worked example: a 10x10 region (area 100) meeting a shield over 5x10 gives 50/100 = 0.5
		// > 0.4, so it counts as contained. A 100x100 region fully covering a 10x10 shield gives
		// only 100/10000 = 0.01, but 100/100 = 1 > 0.4 passes the shield test.
		// Rectangle2D.intersects returns false for empty rectangles, so a zero-area region never
		// reaches the divisions.
		double regionArea = region.getWidth() * region.getHeight();

		for (Rectangle2D.Double shield : regions) {
			if (!region.intersects(shield)) {
				continue;
			}
			if (binary) {
				return true;
			}

			Rectangle2D intersection = region.createIntersection(shield);
			double intersectArea = intersection.getWidth() * intersection.getHeight();

			if (intersectArea / regionArea > CONTAINMENT_THRESHOLD) {
				// Region is significantly contained in shield
				return true;
			}

			double shieldArea = shield.getWidth() * shield.getHeight();
			if (intersectArea / shieldArea > OVERLAP_THRESHOLD) {
				// Shield is significantly overlapped by region
				return true;
			}

		}
		return false;
	}

	/**
	 * Given the regions that need redaction, determines if the given region intersects any of them.
	 * @return true if region intersects regions.
	 */
	// INVARIANT: x,y,width,height values in AWT space.
	private static boolean intersectsRectangle(
			float pageHeight, PDRectangle rect, List<Rectangle2D.Double> regions) {
		for (Rectangle2D.Double shield : regions) {
			// Converts the PDF rectangle, which has a bottom-left origin, to AWT by taking y =
			// pageHeight - upperRightY; e.g. page height 792 and a top at 700 with height 50 give
			// AWT y 92, spanning 92..142.
			if (shield.intersects(
					rect.getLowerLeftX(),
					pageHeight - rect.getUpperRightY(),
					rect.getWidth(),
					rect.getHeight())) {
				return true;
			}
		}
		return false;
	}

		/**
		 * Look at the {@link COSStream#getFilters() COS stream} and check if a certain {@link COSName} is matched
		 * by any of the elements in the list.
		 * @param cosName - the COS name to check.
		 * @return true if image filters contain the passed COS name, false otherwise;
		 */
	static private boolean hasFilter(PDImageXObject image, COSName cosName) {
		// A stream's Filter entry is absent, a single name, or an array of names; a single name is
		// compared directly, an array is scanned, and any other type throws a RuntimeException.
		COSBase streamFilterObject = image.getCOSStream().getFilters();
		if (streamFilterObject == null) return false;
		else if (streamFilterObject instanceof COSName) {
			return ((COSName) streamFilterObject).equals(cosName);
		}
		else if (streamFilterObject instanceof COSArray) {
			COSArray filters = (COSArray) streamFilterObject;
			for (int i = 0; i < filters.size(); ++i)
				if (filters.get(i).equals(cosName)) return true;
			return false;
		}
		else throw new RuntimeException(
				"Unexpected (not matching PDFbox javadoc) COSBase type returned at COSStream#getFilters(): "
						+ streamFilterObject.getClass().getCanonicalName());
	}


	static private BufferedImage toRgbImage(BufferedImage origin) {
		// Draws the source into a same-size TYPE_3BYTE_BGR image, which has no alpha, so
		// transparent source pixels end up over the zero-initialised black background.
		BufferedImage mod = new BufferedImage(
				origin.getWidth(), origin.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D modGraphics = mod.createGraphics();
		modGraphics.drawImage(origin, 0, 0, null);
		modGraphics.dispose();
		return mod;
	}
	static private BufferedImage toBitonalImage(BufferedImage origin) {
		// A source that is already a 1-bit TYPE_BYTE_BINARY image is returned as is; anything else
		// is drawn into a new binary image, letting Java2D pick black or white per pixel.
		if (origin.getType() == BufferedImage.TYPE_BYTE_BINARY
				&& origin.getColorModel().getPixelSize() == 1)	{
			return origin;
		} else {
			BufferedImage mod = new BufferedImage(
					origin.getWidth(), origin.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			Graphics2D modGraphics = mod.createGraphics();
			modGraphics.drawImage(origin, 0, 0, null);
			return mod;
		}
	}

	static private void replaceImage(PDImageXObject toReplace, BufferedImage redactedImg, PDDocument doc, boolean isJpegData) throws IOException {
		PDImageXObject redactedObj;
		// Chooses the encoder: JPEG when the source was JPX, CCITT when the original has one
		// component at 1 bit, and lossless otherwise.
		if (isJpegData) {
			redactedObj = createJpeg(redactedImg, toReplace, doc);
		} else {
			if (toReplace.getBitsPerComponent() == 1 && toReplace.getColorSpace().getNumberOfComponents() == 1) {
				redactedImg = toBitonalImage(redactedImg);
				redactedObj = createCcitt(redactedImg, toReplace, doc);
			} else redactedObj = createLossless(redactedImg, toReplace, doc);
		}

		// The new object is only a carrier; its encoded bytes and dictionary are moved into the
		// original stream so that every reference to the original image sees the redacted pixels.
		copyStreamContent(toReplace, redactedObj);
	}

	static private void copyStreamContent(PDImageXObject toReplace, PDImageXObject redactedObj) {
		try {
			// Raw streams are used on both sides, so the encoded bytes are copied without decoding
			// and stay consistent with the Filter entries copied below.
			OutputStream outStream = toReplace.getCOSStream().createRawOutputStream();
			InputStream inStream = redactedObj.getCOSStream().createRawInputStream();
			IOUtils.copy(inStream, outStream);
			inStream.close();
			outStream.close();

			COSStream toReplaceStream = toReplace.getCOSStream();
			COSStream redactedObjStream = redactedObj.getCOSStream();

			// Copy new cos stream info, but keep required original info
			COSName[] keys = new COSName[toReplaceStream.keySet().size()];
			// The keys are snapshotted into an array because the loop below removes entries from
			// the same dictionary it would otherwise be iterating.
			keys = toReplaceStream.keySet().toArray(keys);
			for (COSName k : keys){									// Clear from old stream
				// ImageMask is the one original entry kept; if the new stream also carries
				// ImageMask, the copy loop below overwrites it.
				if (!COSName.IMAGE_MASK.equals(k)) {
					toReplaceStream.setItem(k, null);
				}
			}
			// Copies every entry of the new stream, including its Filter, size and colour-space
			// entries, so the dictionary describes the bytes written above.
			for (COSName k : redactedObjStream.keySet())	{		// Add info from temporary object
				toReplaceStream.setItem(k, redactedObjStream.getItem(k));
			}
		}
		catch (Throwable e) { throw rethrowUnchecked(e); }
	}
	static private PDImageXObject createJpeg(BufferedImage redactedImg, PDImageXObject toReplace, PDDocument doc) throws IOException {
		return JPEGFactory.createFromImage(doc, redactedImg);
	}
	static private PDImageXObject createCcitt(BufferedImage redactedImg, PDImageXObject toReplace, PDDocument doc) throws IOException {
		return CCITTFactory.createFromImage(doc, redactedImg);
	}
	static private PDImageXObject createLossless(BufferedImage redactedImg, PDImageXObject toReplace, PDDocument doc) throws IOException {
		return LosslessFactory.createFromImage(doc, redactedImg);
	}

	/**
	 * When true, `redact()` drops the AcroForm and every Widget annotation, provided the form has
	 * at least one field.
	 */
	private boolean removeForms;
	/**
	 * Passed unchanged to `ContentClipper.clipPageContent`.
	 */
	private final double tolerance;

	private RedactConfiguration.BookmarkOption outlineMode;
	private RedactConfiguration.CommentOption annotationMode;
	private RedactConfiguration.SharedImagesOption resourceMode;

	/**
	 * Only stores its arguments; no document work happens until `redact()` is called.
	 */
	public PdfRedactor(PDDocument document, Map<Integer, List<Rectangle2D.Double>> regions, boolean removeForms, double tolerance,
			RedactConfiguration.BookmarkOption outlineMode, RedactConfiguration.CommentOption annotationMode, RedactConfiguration.SharedImagesOption resourceMode)
	{
		this.removeForms = removeForms;
		this.pageRegions = regions;
		this.document = document;
		this.tolerance = tolerance;
		this.outlineMode = outlineMode;
		this.annotationMode = annotationMode;
		this.resourceMode = resourceMode;
	}

	private void resetPageState() {
		// Gives each `redact()` call a fresh engine map and clears the failure flag from any
		// earlier run.
		pageStates = new HashMap<PDPage, ImageTransformEngine>();
		redactionFailed = false;
	}

	/**
	 * Indicates a failure during the redaction step.
	 *
	 * @return true if redaction did not complete fully, false otherwise
	 */
	public boolean isRedactionFailed() {
		return redactionFailed;
	}

	/**
	 * Given the regions to redact, modifies the pdf pages of the document in-place. Per-page state is reset
	 * at the start of every call.
	 *
	 * @return true if some actual content clipping has occurred, false otherwise
	 */
	public boolean redact() throws IOException {
		// The result flags are OR-ed across all pages, so one change anywhere makes `redact()`
		// return true.
		boolean bookmarksRedacted = false;
		boolean formsRedacted = false;
		boolean contentClipped = false;
		boolean resourceClipped = false;
		boolean annotationClipped = false;

		resetPageState();

		// Remove outline, if desired and available
		if (outlineMode == RedactConfiguration.BookmarkOption.removeAll) {
			// Document-wide steps run before the page loop, so their result is independent of the
			// regions.
			bookmarksRedacted = removeOutline();
		}

		// Remove form, if desired and available
		if (removeForms) {
			formsRedacted = removeForm();
		}

		//  Clipping of regions on all pages
		PDPageTree allPages = document.getPages();
		// Starts at -1 because the loop increments first, so the first page gets key 0, matching
		// the zero-based keys of `pageRegions`.
		int pageIndex = -1;

		// Counts are taken before any page is changed, so they reflect the original resource
		// layout; images counted more than once are later left untouched.
		if (resourceMode == RedactConfiguration.SharedImagesOption.preserve) {
			// count how many times each image is used
			imageUseCounts = countImageUses(document);
		}

		for (PDPage pdPage : allPages) {
			pageIndex++;

			List<Rectangle2D.Double> pageRedactRegions = pageRegions.get(pageIndex);

			if (pageRedactRegions == null || pageRedactRegions.isEmpty()) {
				// Pages without regions still get annotation scrubbing in removeHidden mode; the
				// null or empty list makes `redactAnnotations` skip its overlap test.
				if (annotationMode == RedactConfiguration.CommentOption.removeHidden) {
					annotationClipped |= redactAnnotations(pdPage, pageRedactRegions);
				}
				continue;
			}
			// Rotation happens before clipping, so ContentClipper, the image and the annotation
			// steps all receive the rotated regions.
			pageRedactRegions = rotateRegions(pdPage, pageRedactRegions);

			contentClipped |= ContentClipper.clipPageContent(
					document, pdPage, pageRedactRegions, tolerance);

			// The engine must process the page before `redactResources`, which reads the transform
			// it recorded for each painted image.
			pageStates.put(pdPage, new ImageTransformEngine());
			pageStates.get(pdPage).processPage(pdPage);

			resourceClipped |= redactResources(pdPage, pdPage.getResources(), pageRedactRegions);

			annotationClipped |= redactAnnotations(pdPage, pageRedactRegions);
		}

		return     contentClipped
				|| resourceClipped
				|| annotationClipped
				|| bookmarksRedacted
				|| formsRedacted;
	}

	public boolean removeOutline()	{
		// Public and independent of `outlineMode`; it returns true only when an outline existed
		// and was removed.
		final PDDocumentCatalog docCatalog = document.getDocumentCatalog();


		// Remove outline, if desired and available
		PDDocumentOutline outline = docCatalog.getDocumentOutline();
		if (outline != null) {
			docCatalog.setDocumentOutline(null);
			return true; // modified
		}
		return false;
	}

	private boolean removeForm() throws IOException {
		PDAcroForm form = document.getDocumentCatalog().getAcroForm();
		if (form == null) {
			return false;
		}

		List<PDField> fields = form.getFields();

		// A form with no fields is left in place and reports no change.
		if (fields != null && !fields.isEmpty()) {
			document.getDocumentCatalog().setAcroForm(null);

			for (PDPage pdPage : document.getPages()) {
				List<PDAnnotation> annotations = pdPage.getAnnotations();
				List<PDAnnotation> keptAnnotations = new ArrayList<>();

				for (PDAnnotation annotation : annotations) {

					// Only widgets are dropped, since they are the visible parts of the removed
					// form fields; each page's list is rewritten only when something was removed.
					if ("Widget".equals(annotation.getSubtype())) {
						continue;
					}
					keptAnnotations.add(annotation);
				}

				if (annotations.size() != keptAnnotations.size()) {
					pdPage.setAnnotations(keptAnnotations);
				}
			}
			return true;
		}
		return false;
	}

	private boolean redactAnnotations(PDPage pdPage, List<Rectangle2D.Double> regions) throws IOException {
		// `hashes` collects dictionary hash codes of the annotations to drop; removal happens in a
		// second pass so the list is not modified while it is being scanned.
		boolean hideHighlights = annotationMode == RedactConfiguration.CommentOption.removeHidden;
		Set<Integer> hashes = new HashSet<Integer>();

		List<PDAnnotation> annotations = pdPage.getAnnotations();
		boolean changed = false;

		for(PDAnnotation annotation : annotations) {
			// Annotations without a Subtype entry are neither scrubbed nor removed.
			if(!annotation.getCOSObject().containsKey(COSName.SUBTYPE)) {
				continue;
			}
			final String subType = annotation.getSubtype();

			if(hideHighlights && HIDEABLE_ANNOTATION_HASHES.contains(subType.hashCode())) {
				changed |= scrubAnnotation(annotation);
				// For Text subtypes this also marks the popup and, for replies, the reply itself,
				// so in removeHidden mode replies are dropped whatever the regions.
				collectTextAnnotationHashes(hashes, annotation);

				if(PDAnnotationFileAttachment.SUB_TYPE.equals(subType)) {
					PDAnnotationFileAttachment fileAnnotation = (PDAnnotationFileAttachment) annotation;
					fileAnnotation.setFile(null);
					changed = true;
				}


			}
			// The exact-class test makes non-widgets use binary mode, where any intersection
			// removes them, while widgets must overlap past the 0.4 thresholds.
			boolean notWidget = annotation.getClass() != PDAnnotationWidget.class;

			Rectangle2D.Double rect = PageBoxes.toPageCoordinates(annotation.getRectangle(), pdPage);
			// Overlaps regions
			if (regions != null && !regions.isEmpty() && overlapsSignificantly(rect, regions, notWidget)) {
				// Removal takes the annotation together with its Popup dictionary and its
				// text-note popup or reply.
				hashes.add(annotation.getCOSObject().hashCode());
				collectPopupHash(hashes, annotation);
				collectTextAnnotationHashes(hashes, annotation);
			}
		}

		List<PDAnnotation> cleansed = new ArrayList<PDAnnotation>();

		for (PDAnnotation annotation : annotations) {
			// The second pass keeps every annotation whose dictionary hash was not marked.
			int currentHash = annotation.getCOSObject().hashCode();
			if (hashes.contains(currentHash)) continue;
			cleansed.add(annotation);
		}

		// When nothing was removed or scrubbed, the page is not touched and false is returned.
		if (annotations.size() == cleansed.size() && !changed) return false;

		pdPage.setAnnotations(cleansed);
		// After the list is replaced, the Annots array is flagged as updated when it supports
		// COSUpdateInfo, which PDFBox uses for incremental saving; otherwise only an error is
		// logged.
		COSBase basAnnots = pdPage.getCOSObject().getDictionaryObject(COSName.ANNOTS);
		if(basAnnots instanceof COSUpdateInfo) {
			COSUpdateInfo updateInfo = (COSUpdateInfo)basAnnots;
			updateInfo.setNeedToBeUpdated(true);
		} else {
			LOGGER.error("Wrong data type", "type",basAnnots.getClass().getName());
		}
		return true;
	}

	private void collectPopupHash(Set<Integer> hashes, PDAnnotation annotation) {
		// The key test precedes the lookup; the popup's dictionary hash is what the removal pass
		// matches against.
		if(annotation.getCOSObject().containsKey("Popup")) {
			COSDictionary cosObject = annotation.getCOSObject();
			if(cosObject != null) {
				COSDictionary popup = cosObject.getCOSDictionary(COSName.getPDFName("Popup"));
				if(popup != null) {
					hashes.add(popup.hashCode());
				}
			}
		}
	}

	// Clears the annotation's text, dates and author; returns true if anything was changed.
	private boolean scrubAnnotation(PDAnnotation annotation) {
		boolean changed = false;
		// FreeText keeps a rich-text RC entry but with a body holding a single blank span, and
		// always counts as changed. Other subtypes get Contents emptied and RC removed, each only
		// if present.
		if("FreeText".equals(annotation.getSubtype())) {
			String RC_default =
					"<?xml version=\"1.0\"?>" +
						"<body xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\" xfa:APIVersion=\"Acrobat:22.2.0\" xfa:spec=\"2.0.2\" >" +
								"<p dir=\"ltr\">" +
											"<span dir=\"ltr\" style=\"font-size:12.0pt;text-align:left;color:#FF0000;font-weight:normal;font-style:normal\"> </span>" +
								"</p>" +
						"</body>";
			// Create a new 'RC' string and assign it to the annotation
			annotation.getCOSObject().setString(COSName.RC, RC_default);

			changed = true;
		} else {
			if(annotation.getCOSObject().containsKey(COSName.CONTENTS)) {
				annotation.setContents("");
				changed = true;
			}
			if(annotation.getCOSObject().containsKey(COSName.RC)) {
				annotation.getCOSObject().removeItem(COSName.RC);
				changed = true;
			}
		}
		if(annotation.getCOSObject().containsKey(COSName.CREATION_DATE)) { // Creation date
			annotation.getCOSObject().removeItem(COSName.CREATION_DATE);
			changed = true;
		}

		if(annotation.getCOSObject().containsKey(COSName.M)) { // Annotation edit date
			annotation.getCOSObject().removeItem(COSName.M);
			changed = true;
		}

		if(annotation.getCOSObject().containsKey(COSName.T)) { // Annotation Author
			annotation.getCOSObject().removeItem(COSName.T);
			changed = true;
		}


		return changed;
	}

	private void collectTextAnnotationHashes(Set<Integer> hashes, PDAnnotation annotation) throws IOException {
		// Only Text subtypes contribute here: the popup's hash when a popup exists, and the
		// annotation's own hash when it has an in-reply-to link.
		if(PDAnnotationText.SUB_TYPE.equals(annotation.getSubtype())) {
			PDAnnotationText textAnnotation = (PDAnnotationText) annotation;
			if(textAnnotation.getPopup() != null) {
				hashes.add(textAnnotation.getPopup().getCOSObject().hashCode());
			}
			if(textAnnotation.getInReplyTo() != null) {
				hashes.add(textAnnotation.getCOSObject().hashCode());
			}
		}
	}

	private List<Rectangle2D.Double> rotateRegions(PDPage pdPage, List<Rectangle2D.Double> pageRegions) {
		// Worked example for 90 degrees on a 612x792 crop box: region x=100, y=50, w=200, h=30
		// becomes x=50, y=792-200-100=492, w=30, h=200, with width and height swapped.
		int pageRotation = pdPage.getRotation();
		// Rotations of 0, 360 or -360 return the input list itself, not a copy.
		if (pageRotation % 360 == 0) {
			return pageRegions;
		}
		if (pageRotation % 90 != 0) {
			throw new UnsupportedOperationException(
					"Page rotations of non-90 degree angles are not currently supported.");
		}
		// This treats -90 as +270.
		int angle = pageRotation % 360;
		// Java's % keeps the sign, so -90 % 360 = -90, and adding 360 gives 270.
		if (angle < 0) angle = (360 + angle);

		List<Rectangle2D.Double> rotated = new ArrayList<>();
		// Crop box dimensions, not media box dimensions, are the page size for the flip.
		double pageWidth = pdPage.getCropBox().getWidth();
		double pageHeight = pdPage.getCropBox().getHeight();

		for (Rectangle2D.Double originalRegion : pageRegions) {
			Rectangle2D.Double rotatedRegion = new Rectangle2D.Double();

			switch (angle % 360) {
			case 90:
				rotatedRegion.x = originalRegion.y;
				rotatedRegion.y = pageHeight - originalRegion.width - originalRegion.x;
				rotatedRegion.width = originalRegion.height;
				rotatedRegion.height = originalRegion.width;
				break;

			case 180:
				rotatedRegion.x = pageWidth - originalRegion.x - originalRegion.width;
				rotatedRegion.y = pageHeight - originalRegion.y - originalRegion.height;
				rotatedRegion.width = originalRegion.width;
				rotatedRegion.height = originalRegion.height;
				break;

			case 270:
				rotatedRegion.x = pageWidth - originalRegion.y - originalRegion.height;
				rotatedRegion.y = originalRegion.x;
				rotatedRegion.width = originalRegion.height;
				rotatedRegion.height = originalRegion.width;
				break;

			default:
				// Unreachable: the angle is a non-zero multiple of 90 here.
				throw new RuntimeException("This should never happen with the current business-logic flow.");
			}

			rotated.add(rotatedRegion);
		}

		return rotated;
	}

	/**
	 * Walks the XObjects of the page's resources and recurses into form XObjects; images found
	 * anywhere in that tree are tested against the page's regions with the page engine.
	 */
	private boolean redactResources(PDPage page, PDResources pdResources, List<Rectangle2D.Double> pageRegions) throws IOException {
		boolean imagesRedacted = false;

		if (pdResources != null) {
			for (COSName xObjName : pdResources.getXObjectNames()) {
				PDXObject pdObject = pdResources.getXObject(xObjName);
				if (pdObject instanceof PDFormXObject) {
					PDFormXObject form = (PDFormXObject) pdObject;
					PDResources formResources = form.getResources();

					// A form whose resources dictionary hashes the same as its parent's is not
					// entered again, which stops recursion into the same resources.
					if (formResources == null
							|| formResources.getCOSObject().hashCode() == pdResources.getCOSObject().hashCode()) {
						// Skip forms without own resources or sharing the parent's ones
						continue;
					}
					imagesRedacted |= redactResources(page, formResources, pageRegions);
				} else if (pdObject instanceof PDImageXObject) {
					// An image counted more than once across all pages is never altered; outside
					// preserve mode the map is empty, so this never skips.
					if (imageUseCounts.containsKey(pdObject.getCOSObject())){
						if (imageUseCounts.get(pdObject.getCOSObject()) > 1) {
							continue;
						}
					}
					PDImageXObject image = (PDImageXObject) pdObject;
					// Note, need to have the transform that preceded painting of this object, to know where and how
					// to paint a redaction over the image.
					ImageTransformEngine engine = pageStates.get(page);

					AffineTransform transform = engine.getTransform(image);
					// Images the engine never saw painted have no transform and are left
					// unchanged.
					if (transform != null) {
						imagesRedacted |= redactImage(image, engine, pageRegions);
					}
				}
			}
		}
		return imagesRedacted;
	}

	private HashMap<COSBase, Integer> imageUseCounts = new HashMap<>();

	/**
	 * Counts occurrences of each image object across every page's resources, including nested
	 * forms; a resource dictionary shared by two pages therefore gives its images a count of 2.
	 */
	private HashMap<COSBase,Integer> countImageUses(PDDocument doc) throws IOException {
		List<COSBase> allImages = new ArrayList<>();
		HashMap<COSBase, Integer> useCounts = new HashMap<>();

		for (PDPage page : doc.getPages()) {
			if (page.getResources() != null) {
				allImages.addAll(collectImages(page.getResources()));
			}
		}

		for (COSBase image : allImages) {
			if (!useCounts.containsKey(image)) {
				useCounts.put(image, 1);
			} else {
				// `replace(key, old, new)` swaps in the incremented count, e.g. a third sighting
				// turns 2 into 3.
				useCounts.replace(image, useCounts.get(image), useCounts.get(image)+1);
			}
		}
		return useCounts;
	}

	/**
	 * Returns image objects in resource order with duplicates kept, since `countImageUses` relies
	 * on repeated entries.
	 */
	private List<COSBase> collectImages(PDResources pdResources) throws IOException {

		List<COSBase> collectedImages = new ArrayList<>();

		for (COSName xObjName : pdResources.getXObjectNames()) {

			PDXObject pdObject = pdResources.getXObject(xObjName);

			if (pdObject instanceof PDFormXObject) {
				PDFormXObject form = (PDFormXObject) pdObject;
				PDResources formResources = form.getResources();

				if (formResources != null) {
					collectedImages.addAll(collectImages(formResources));
				}

			} else if (pdObject instanceof PDImageXObject) {
				collectedImages.add(pdObject.getCOSObject());
			}
		}
		return collectedImages;
	}

	/**
	 * Do _not_ invoke this with an XObject form.
	 *
	 * Only uses the given regions and page transform to determine which portions of the image should be redacted:
	 * if none of the regions intersects the image, the image is unmodified.
	 * @return true if the image was redacted, false otherwise
	 */
	private boolean redactImage(PDImageXObject image,
			ImageTransformEngine engine, List<Rectangle2D.Double> pageRegions) {
		// `pageTrans` maps page AWT coordinates to image pixel space, so each transformed region
		// can be tested against the image's 0,0,width,height box and painted directly onto the
		// decoded pixels.
		try {
			// This function is called only when an image was drawn and its transform recorded.
			AffineTransform pageTrans = engine.getTransform(image);

			boolean imageModified = false;

			BufferedImage output = null;
			Graphics2D g = null;
			boolean isJpeg = false;
			boolean imageHasMask = false;
			for (Rectangle2D.Double region : pageRegions) {
				Shape pageRegion = pageTrans.createTransformedShape(region);

				PDImageXObject imagePart = null;
				try {
					// When the image has a mask, the intersection test uses the mask's pixel size
					// instead of the image's; a failure fetching the mask is only logged.
					imagePart = image.getMask();
					if (imagePart != null) {
						imageHasMask = true;
					}
				} catch (Exception e) {
					LOGGER.error(e);
				}

				imagePart = imagePart == null ? image : imagePart;

				if (!pageRegion.intersects(0, 0, imagePart.getWidth(), imagePart.getHeight())) {
					// still haven't found part of this image to redact: still misses image
					continue;
				}

				// The image is decoded once, on the first region that hits it, and every later hit
				// paints onto the same Graphics2D.
				if (output == null) {
					isJpeg = false;
					// JPX data is decoded by ImageIO from the filtered stream unless a mask is
					// present, in which case PDFBox's `getImage` is used; the result is later
					// written back as JPEG.
					if (hasFilter(image, COSName.JPX_DECODE)) {	// Jpeg2000
						if (imageHasMask) {
							output = image.getImage();
						} else {
							output = ImageIO.read(image.getCOSStream().getFilteredStream());
						}
						// A 1-bit JPX image throws here; the catch below turns this into a logged
						// failure and sets `redactionFailed`.
						if (output.getColorModel().getPixelSize() == 1) {
							throw new UnsupportedOperationException("1-bit Jpeg2k images are not supported for redaction");
						}
						isJpeg = true;
					} else {
						output = image.getImage();
					}

					// Indexed images, 4-bit images, JPX of unknown bit depth and four-component
					// images are converted to 3-byte RGB before painting.
					if (output.getType() == BufferedImage.TYPE_BYTE_INDEXED		// This one is not writable by default
							|| image.getBitsPerComponent() == 4
							|| (image.getBitsPerComponent() == -1 && isJpeg)
							|| output.getColorModel().getNumColorComponents() == 4) {
						output = toRgbImage(output);
					}

					g = (Graphics2D) output.getGraphics();
					g.setPaint(Color.BLACK);
				}

				// Paints the exact transformed shape, not its bounding box, so a rotated region
				// blackens a rotated area of pixels.
				g.fill(pageRegion);
				// invariant: image is modified.
				imageModified = true;

			}

			if (!imageModified) {
				return false;
			}

			// Drop the recorded transform before the image stream is replaced
			engine.removeTransform(image);
			replaceImage(image, output, document, isJpeg);
			// Replace page transform, so that it can later be used for other redaction regions specified for this image.
			engine.putTransform(image, pageTrans);
			return true;
		} catch (Exception e) {
				e.printStackTrace();
				LOGGER.error(
						"[pdfbox] error while redacting a specific image in a PDF, this image's content WILL NOT BE REDACTED IN A RESULTING PDF.", e);
				redactionFailed = true;
			return false;
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is unchecked, so the original throwable is thrown with its real type while
		// callers may write `throw rethrowUnchecked(e)` without declaring it; the method never
		// returns.
		throw (T) thrown;
	}
}
