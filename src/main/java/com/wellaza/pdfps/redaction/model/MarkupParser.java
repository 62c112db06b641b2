/*
 * Turns a parsed mark into a drawable Element: it looks up the mark's subtype in a fixed table of
 * classes and constructs the matching class reflectively. The table holds two naming schemes side
 * by side, lower-case or underscored keys such as rectangle_filled and capitalised keys such as
 * RectangleAnnotation, and several keys share a class. create returns null for an unknown subtype.
 * It swaps a line for an arrow when the line's end head is a filled triangle, and it rethrows any
 * construction failure without declaring it.
 */
package com.wellaza.pdfps.redaction.model;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.draw.ArrowAnnotation;
import com.wellaza.pdfps.draw.CompositeAnnotation;
import com.wellaza.pdfps.draw.Element;
import com.wellaza.pdfps.draw.ElementGroup;
import com.wellaza.pdfps.draw.EllipseAnnotation;
import com.wellaza.pdfps.draw.HighlightRedaction;
import com.wellaza.pdfps.draw.ImageAnnotation;
import com.wellaza.pdfps.draw.LineAnnotation;
import com.wellaza.pdfps.draw.LinkAnnotation;
import com.wellaza.pdfps.draw.PagedElement;
import com.wellaza.pdfps.draw.PolylineRedaction;
import com.wellaza.pdfps.draw.RectRedaction;
import com.wellaza.pdfps.draw.RegionRedaction;
import com.wellaza.pdfps.draw.path.SvgPath;
import com.wellaza.pdfps.textstamp.AutoFitTextStamp;
import com.wellaza.pdfps.textstamp.BackedTextStamp;
import com.wellaza.pdfps.textstamp.ESignOffsetStamp;
import com.wellaza.pdfps.textstamp.ESignStamp;
import com.wellaza.pdfps.textstamp.ESignWithIdStamp;
import com.wellaza.pdfps.textstamp.FitWidthTextStamp;
import com.wellaza.pdfps.textstamp.RoundedStamp;
import com.wellaza.pdfps.textstamp.TextStamp;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MarkupParser {

	private static final Logger LOG = LogManager.getLogger(MarkupParser.class);

	/**
	 * Filled once in the static initializer and only read by create afterwards. Keys are matched
	 * exactly and case-sensitively.
	 */
	private static Map<String, Class<? extends Element>> DRAW_TYPES;

	static {
		// 16 is only the initial capacity; the map holds 52 entries and grows as they are added.
		DRAW_TYPES = new HashMap<>(16);
		DRAW_TYPES.put("arrow", ArrowAnnotation.class);
		DRAW_TYPES.put("circle_filled", EllipseAnnotation.class);
		// The filled and transparent variants share one class and differ only in the drawType
		// string that is later passed to its constructor.
		DRAW_TYPES.put("circle_trans", EllipseAnnotation.class);
		DRAW_TYPES.put("eSignDate", ESignStamp.class);
		DRAW_TYPES.put("eSignEmail", ESignStamp.class);
		DRAW_TYPES.put("eSignESignId", ESignStamp.class);
		DRAW_TYPES.put("eSignInitials", ESignOffsetStamp.class);
		DRAW_TYPES.put("eSignName", ESignStamp.class);
		DRAW_TYPES.put("eSignTitle", ESignStamp.class);
		DRAW_TYPES.put("eSignText", ESignStamp.class);
		DRAW_TYPES.put("eSignSignature", ESignWithIdStamp.class);
		DRAW_TYPES.put("freehand", SvgPath.class);
		DRAW_TYPES.put("highlightText", CompositeAnnotation.class);
		DRAW_TYPES.put("imagestamp", ImageAnnotation.class);
		DRAW_TYPES.put("imagestamp_redact", ImageAnnotation.class);
		DRAW_TYPES.put("page_redaction", RegionRedaction.class);
		DRAW_TYPES.put("line", LineAnnotation.class);
		DRAW_TYPES.put("polyline", PolylineRedaction.class);
		// rectangle_filled, rectangle_trans and RectangleAnnotation map to Element itself. For
		// them, Element needs the same (String, Context) constructor as the mapped subclasses.
		DRAW_TYPES.put("rectangle_filled", Element.class);
		DRAW_TYPES.put("rectangle_filled_redact", RectRedaction.class);
		DRAW_TYPES.put("rectangle_trans", Element.class);
		DRAW_TYPES.put("rectangle_trans_redact", HighlightRedaction.class);
		DRAW_TYPES.put("signature_path", SvgPath.class);
		DRAW_TYPES.put("signature_text", FitWidthTextStamp.class);
		DRAW_TYPES.put("stamp", RoundedStamp.class);
		DRAW_TYPES.put("stamp_redact", RoundedStamp.class);
		DRAW_TYPES.put("strikethrough", ElementGroup.class);
		DRAW_TYPES.put("text", BackedTextStamp.class);
		DRAW_TYPES.put("text_hyperlink_annotation", LinkAnnotation.class);
		DRAW_TYPES.put("text_redact", TextStamp.class);

		DRAW_TYPES.put("EllipseAnnotation", EllipseAnnotation.class);
		DRAW_TYPES.put("StampRedaction", RoundedStamp.class);
		DRAW_TYPES.put("FreehandAnnotation", SvgPath.class);
		DRAW_TYPES.put("FreehandSignature", SvgPath.class);
		DRAW_TYPES.put("HighlightAnnotation", CompositeAnnotation.class);
		DRAW_TYPES.put("ImageStampAnnotation", ImageAnnotation.class);
		DRAW_TYPES.put("ImageStampRedaction", ImageAnnotation.class);
		DRAW_TYPES.put("LineAnnotation", LineAnnotation.class);
		DRAW_TYPES.put("PolylineAnnotation", PolylineRedaction.class);
		DRAW_TYPES.put("RectangleRedaction", RectRedaction.class);
		DRAW_TYPES.put("RectangleAnnotation", Element.class);
		DRAW_TYPES.put("PageRedaction", RegionRedaction.class);
		DRAW_TYPES.put("StampAnnotation", RoundedStamp.class);
		DRAW_TYPES.put("StrikethroughAnnotation", ElementGroup.class);
		DRAW_TYPES.put("TextAnnotation", BackedTextStamp.class);
		DRAW_TYPES.put("TextAreaSignature", AutoFitTextStamp.class);
		DRAW_TYPES.put("TextHyperlinkAnnotation", LinkAnnotation.class);
		DRAW_TYPES.put("TextInputSignature", FitWidthTextStamp.class);
		DRAW_TYPES.put("TextRedaction", TextStamp.class);
		DRAW_TYPES.put("TextSelectionRedaction", PagedElement.class);
		DRAW_TYPES.put("TextSignature", FitWidthTextStamp.class);
		DRAW_TYPES.put("TransparentRectangleRedaction", HighlightRedaction.class);
	}


	public static Element create(Context c) {
		// A null subtype finds no entry, because the map has no null key, and is then treated as
		// unknown.
		String drawType = c.getAnnotation().getSubtype();
		Class<? extends Element> clazz = DRAW_TYPES.get(drawType);

		if (clazz == null) {
			// An unknown type is only logged at debug level, so the caller receives null rather
			// than an exception.
			LOG.debug("Invalid DrawType attribute", "value", drawType);
			return null;
		}

		// The test is on the resolved class, so it applies to both line and LineAnnotation. For
		// example, a line whose endHeadType is FilledTriangle is built as an ArrowAnnotation but
		// still receives "line" as its drawType.
		if (clazz == LineAnnotation.class && "FilledTriangle".equals(c.getString("endHeadType"))) {
			clazz = ArrowAnnotation.class;
		}

		try {
			// Every mapped class needs a declared constructor taking exactly (String, Context). If
			// it is missing, NoSuchMethodException reaches the catch below.
			return clazz.getDeclaredConstructor(String.class, Context.class)
					.newInstance(drawType, c);
		}
		catch (Throwable e) {
			// newInstance wraps any exception thrown by a constructor in an
			// InvocationTargetException. That wrapper, not the inner cause, is what gets rethrown.
			throw rethrow(e);
		}
	}


	//rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
