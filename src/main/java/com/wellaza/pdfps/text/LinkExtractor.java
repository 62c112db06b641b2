/*
 * Turns the link annotations of a page into mark changes. Each kept link becomes an "add" of a
 * TextHyperlinkAnnotation, whose properties hold either its target URI or its target page,
 * followed by its rectangle. A link is skipped if it has no rectangle, has no usable action or
 * destination, or has a URI for which PdfLoader.isDangerousUri returns true.
 */
package com.wellaza.pdfps.text;

import com.wellaza.pdf.PageBoxes;
import com.wellaza.pdf.PdfLoader;
import com.wellaza.pdfps.markup2.MarkChange;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

/**
 * The link annotations of a page as marks: a URI link gives its "href", a GoTo link the 0-based index of the page
 * it leads to ("page"); both give their "rectangle" in top-left page units.
 */
final class LinkExtractor {

	/**
	 * Only the static method is used; no instance is made.
	 */
	private LinkExtractor() {
	}

	static List<MarkChange> extractMarkup(PDDocument document, PDPage page, boolean ignoreGoto) throws IOException {
		final List<MarkChange> out = new ArrayList<>();
		for (final PDAnnotation annotation : page.getAnnotations()) {
			// Other annotation types, and links with no rectangle to place, are passed over.
			if (!(annotation instanceof PDAnnotationLink) || annotation.getRectangle() == null) {
				continue;
			}
			final PDAnnotationLink link = (PDAnnotationLink) annotation;
			final PDAction action = link.getAction();
			final Map<String, Object> properties = new LinkedHashMap<>();

			if (PdfLoader.isUriAction(action)) {
				if (PdfLoader.isDangerousUri(action)) {
					continue;
				}
				properties.put("href", PdfLoader.getUri(action));
			} else if (!ignoreGoto && (PdfLoader.isGoToAction(action) || action == null && link.getDestination() != null)) {
				// Reached for a GoTo action, or for a link with no action but a direct
				// destination; with ignoreGoto set neither case gets here, so only URI links
				// remain.
				PDDestination destination = action == null ? link.getDestination() : ((PDActionGoTo) action).getDestination();
				if (destination instanceof PDNamedDestination) {
					// A named destination is looked up in the document catalog so that its page
					// can be found.
					destination = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
				}
				// A name that resolves to nothing, or a destination of another kind, gives no
				// page, so the link is dropped.
				if (!(destination instanceof PDPageDestination)) {
					continue;
				}
				properties.put("page", ((PDPageDestination) destination).retrievePageNumber());
			} else {
				continue;
			}

			final Rectangle2D.Double bounds = PageBoxes.toPageCoordinates(link.getRectangle(), page);
			// The LinkedHashMap keeps the keys in the order x, y, width, height.
			final Map<String, Object> rectangle = new LinkedHashMap<>();
			rectangle.put("x", bounds.x);
			rectangle.put("y", bounds.y);
			rectangle.put("width", bounds.width);
			rectangle.put("height", bounds.height);
			properties.put("rectangle", rectangle);

			final MarkChange mark = new MarkChange();
			mark.setChangeType("add");
			mark.setMarkType("TextHyperlinkAnnotation");
			mark.setProperties(properties);
			out.add(mark);
		}
		return out;
	}
}
