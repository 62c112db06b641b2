/*
 * Reads one redaction annotation's properties from a Context by mapping the view's getters onto
 * named entries such as label, type, colors, rectangle and font styles. Rectangles and lines are
 * scaled by the drawing element's factors. Colors fall back from one name to another or to caller
 * defaults. Page data and font style are cached in fields after their first lookup. getLines
 * splits line groups into one wrapped context per line, and each of these reuses this model's
 * colors, thickness and reason.
 */
package com.wellaza.pdfps.redaction.annotation.json;

import com.wellaza.pdf.FileHelper;
import com.wellaza.pdfps.draw.Element;
import com.wellaza.pdfps.draw.path.SvgPath;
import com.wellaza.pdfps.redaction.model.AnnotationView;
import com.wellaza.pdfps.redaction.model.AnnotationWrapper;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.google.gson.JsonArray;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class AnnotationModel extends AnnotationView
{

	/**
	 * Cached by loadPageData; it stays null while the entry is absent, so that lookup is repeated
	 * on every call.
	 */
	private Context pageData;
	private FontStyle fontStyle;

	public AnnotationModel(Context context)
	{
		super(context);
	}

	@Override
	public String getLabel ()
	{
		return context.getString("label");
	}

	@Override
	public String getSubtype ()
	{
		return context.getString("type");
	}

	@Override
	public int getPageNumber ()
	{
		return context.getInteger("pageNumber", -1);
	}

	@Override
	public double getWidth (double defaultValue)
	{
		// defaultValue is used both when the pageData entry is missing and when it has no width.
		Context pageData = loadPageData();
		return pageData == null ? defaultValue : pageData.getDouble("width", defaultValue);
	}

	@Override
	public double getHeight (double defaultValue)
	{
		Context pageData = loadPageData();
		return pageData == null ? defaultValue : pageData.getDouble("height", defaultValue);
	}

	@Override
	public int getOpacity (int defaultValue)
	{
		return context.getInteger("opacity", defaultValue);
	}

	@Override
	public String getSubject ()
	{
		return getText();
	}

	@Override
	public Rectangle2D.Double getBounds (Element element)
	{
		// Coordinates are multiplied by the element's scale, and x and y are also shifted by the
		// page bounds origin; e.g. x 100, scaleX 2 and page x 50 give 150. Missing fields count as
		// 0.
		Context rect = getRectangle();
		if (rect == null)
			return null;

		return new Rectangle2D.Double(rect.getDouble("x", 0.0) * element.getScaleX() - element.getPageBounds().getX(),
				rect.getDouble("y", 0.0) * element.getScaleY() - element.getPageBounds().getY(),
				rect.getDouble("width", 0.0) * element.getScaleX(), rect.getDouble("height", 0.0) * element.getScaleY());
	}

	/**
	 * getLines overrides this so that a per-line rectangle replaces this context's rectangle.
	 */
	protected Context getRectangle ()
	{
		return context.getSubContext("rectangle");
	}

	@Override
	public String getReason ()
	{
		// A single reason string wins. Otherwise the reasons array is joined, e.g. ["A", "B"]
		// becomes "A; B". The result stays null when both are absent or the array is empty.
		String reason = context.getString("reason");
		if ( reason == null && context instanceof JsonContext )
		{
			JsonContext jsonContext = (JsonContext)context;
			Object[] reasons = jsonContext.getArray("reasons");
			if ( reasons != null && reasons.length > 0 )
			{
				List<String> reasonList = new ArrayList<String>();
				for ( Object reasonObj : reasons )
				{
					reasonList.add(reasonObj.toString());
				}
				reason = String.join("; ", reasonList);
			}
		}
		return reason;
	}

	@Override
	public Integer getFillColor (Integer defaultValue)
	{
		String fillColor = context.getString("fillColor");
		// "transparent" returns null, meaning no fill, rather than the default; any other value,
		// including a missing one, goes to parseColorSafe with the default.
		if ("transparent".equals(fillColor))
			return null;
		return FileHelper.parseColorSafe(fillColor, defaultValue);
	}

	@Override
	public Integer getBorderColor (Integer defaultValue)
	{
		// color is preferred over borderColor, and "transparent" in whichever is used yields null.
		String color = context.getString("color");
		if (color == null)
			color = context.getString("borderColor");
		if ("transparent".equals(color))
			return null;
		return FileHelper.parseColorSafe(color, defaultValue);
	}

	@Override
	public int getThickness ()
	{
		// A missing or 0 thickness falls back to borderThickness, which defaults to 1, so an
		// explicit 0 thickness also falls back.
		int thickness = context.getInteger("thickness", 0);
		if (thickness == 0)
			thickness = context.getInteger("borderThickness", 1);
		return thickness;
	}

	@Override
	public String getHorizontalAlignment ()
	{
		return context.getString("horizontalAlignment");
	}

	private Context loadPageData ()
	{
		if (pageData == null)
			pageData = context.getSubContext("pageData");
		return pageData;
	}

	@Override
	public Line2D.Double getLine (Element element)
	{
		Context startPoint = context.getSubContext("startPoint");

		// A strikethrough element without a startPoint gets a horizontal line through the vertical
		// middle of its bounds; e.g. y 10 and height 20 draw at y 20.
		if( startPoint == null && "StrikethroughAnnotation".equals(element.dataType) ){
			Rectangle2D.Double bounds = getBounds(element);
			return new Line2D.Double(bounds.x, bounds.y + bounds.height/2.0, bounds.x + bounds.width, bounds.y + bounds.height/2.0);
		}

		// Both points are scaled by the element's scale without the page-bounds offset that
		// getBounds applies; startPoint and endPoint must both be present.
		Context endPoint = context.getSubContext("endPoint");
		return new Line2D.Double(startPoint.getDouble("x", null) * element.getScaleX(),
				startPoint.getDouble("y", null) * element.getScaleY(),
				endPoint.getDouble("x", null) * element.getScaleX(),
				endPoint.getDouble("y", null) * element.getScaleY());
	}

	@Override
	public Point2D.Double getPoint (SvgPath path)
	{
		// The point holds the width and height of the path's computed bounds, not a position.
		Rectangle2D.Double bounds = path.computeBounds();
		return new Point2D.Double(bounds.width, bounds.height);
	}

	@Override
	public String getPath ()
	{
		return context.getString("path");
	}

	/**
	 * Builds one context per line of each line group.  The annotation of each context takes its
	 * rectangle from the line and its colors, thickness and reason from this annotation.
	 *
	 * @return a list of contexts, one for each line
	 */
	@Override
	public List<Context> getLines (Rectangle2D.Double bounds, boolean fit)
	{
		List<Context> contexts = new ArrayList<>();
		List<Context> lineGroupContexts = context.getSubContexts("lineGroups");
		// Captured so that the per-line models below can delegate styling back to this annotation.
		AnnotationModel model = this;
		for ( Context lineGroupContext : lineGroupContexts )
		{
			List<Context> lineListContexts = lineGroupContext.getSubContexts("lines");
			for ( Context lineListContext : lineListContexts )
			{
				contexts.add(new AnnotationWrapper(lineGroupContext){
				@Override
				public AnnotationView getAnnotation ()
				{
					// A fresh model is built on each getAnnotation call, so its cached page data
					// and font style are not kept between calls.
					return new AnnotationModel(lineGroupContext){

						@Override
						protected Context getRectangle ()
						{
							return lineListContext;
						}

						@Override
						public Integer getFillColor (Integer defaultValue)
						{
							return model.getFillColor(defaultValue);
						}

						public Integer getFontColor (Integer defaultValue)
						{
							return model.getFontColor(defaultValue);
						}

						@Override
						public Integer getBorderColor (Integer defaultValue)
						{
							return model.getBorderColor(defaultValue);
						}

						@Override
						public int getThickness ()
						{
							return model.getThickness();
						}

						@Override
						public String getReason()
						{
							return model.getReason();
						}
					};
				}});
			}
		}
		return contexts;
	}

	@Override
	public String getText ()
	{
		return context.getString("text");
	}

	@Override
	public String getFontName ()
	{
		String fontName = context.getString("fontName");
		// "Arial" is passed to FileHelper.getBaseName as the default for a missing font name.
		return FileHelper.getBaseName(fontName, "Arial");
	}

	@Override
	public Double getFontSize ()
	{
		return context.getDouble("fontSize", null);
	}

	@Override
	public int getFontColor (int defaultValue)
	{
		String fontColor = context.getString("fontColor");
		// A missing or empty fontColor falls back to the border color, and to defaultValue when
		// the border is transparent.
		if (fontColor == null || fontColor.isEmpty() )
		{
			Integer borderColor = getBorderColor(defaultValue);
			return borderColor == null ? defaultValue : borderColor;
		}
		return FileHelper.parseHexColor(fontColor);
	}

	@Override
	public int getDefaultFontColor ()
	{
		return getFontColor(0xffffff);
	}

	@Override
	public int getFontStyleBits ()
	{
		return getFontStyle().styleBits;
	}

	/**
	 * Holds the OR-ed style bits plus a separate flag, because strikethrough has no bit here.
	 */
	class FontStyle
	{
		int styleBits = 0;
		boolean strikethrough = false;
	}

	public FontStyle getFontStyle ()
	{
		// Parsed once and cached. A missing fontStyle entry gives an empty array, which leaves the
		// bits at 0. The cast requires the context to be a JsonContext.
		if (fontStyle == null)
		{
			fontStyle = new FontStyle();
			Object[] fontStyles = ((JsonContext) context).getArray("fontStyle");
			int count = fontStyles.length;
			for (int i = 0; i < count; ++i)
			{
				String style = (String) fontStyles[i];
				// Matching ignores case and the bits are OR-ed, so ["bold", "Underline"] gives 2 |
				// 8 = 10; unknown names are skipped.
				if ("Bold".equalsIgnoreCase(style))
					fontStyle.styleBits |= 2;
				if ("Italic".equalsIgnoreCase(style))
					fontStyle.styleBits |= 4;
				if ("Underline".equalsIgnoreCase(style))
					fontStyle.styleBits |= 8;
				if("Strikethrough".equalsIgnoreCase(style) || "Strikeout".equalsIgnoreCase(style))
					fontStyle.strikethrough = true;
			}
		}
		return fontStyle;
	}

	@Override
	public boolean isStrikethrough ()
	{
		return getFontStyle().strikethrough;
	}

	@Override
	public String getImageId ()
	{
		return context.getString("imageId");
	}

	@Override
	public String getImageDataUrl (Source source)
	{
		return context.getString("imageDataUrl");
	}

	@Override
	public JsonArray getPoints ()
	{
		// Returns the Gson array as stored, or null when points is absent.
		return ((JsonContext) context).getJsonArray("points");
	}

}
