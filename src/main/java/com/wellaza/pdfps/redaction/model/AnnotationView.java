/*
 * Abstract view of one mark's annotation that keeps the Context it was built from for subclasses
 * to use. It declares accessors for identity, subtype, geometry, page placement, styling, text,
 * images and nested marks; subclasses decide how each is obtained. MarkupParser picks the Element
 * class from getSubtype. MapAttributeSource forwards a view's getRotation, toPdfX and toPdfY to
 * the stamp properties it builds.
 */
package com.wellaza.pdfps.redaction.model;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.wellaza.pdfps.redaction.render.draw.Element;
import com.wellaza.pdfps.draw.path.SvgPath;
import com.google.gson.JsonArray;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class AnnotationView {

	/**
	 * Final, so it is set once by the constructor and never reassigned.
	 */
	protected final Context context;

	public AnnotationView(Context context) {
		this.context = context;
	}

	public abstract String getId();
	
	public abstract String getSubtype();
	
	public abstract int getRotation();
	
	public abstract double toPdfX(double x);
	
	public abstract double toPdfY(double y);

	public abstract int getPageOrigin(int pageIndex);
	
	public abstract String getLabel();
	
	public abstract Rectangle2D.Double getBounds(Element e);
	
	public abstract String getColor();
	
	public abstract Integer getLineWidth(Integer dflt);
	
	public abstract Integer getOpacity(Integer dflt);
	
	public abstract int getPageCount();
	
	public abstract String getFontName();
	
	public abstract Line2D.Double getLine(Element e);
	
	public abstract Point2D.Double getPoint(SvgPath e);

	public abstract String getText();

	public abstract List<Context> getMarks(Rectangle2D.Double bounds, boolean copy);

	public abstract String getImageId();
	
	public abstract String getImageFormat();
	
	public abstract Double getScale();

	public abstract int getPageIndex(int pageStartIndex);
	
	public abstract int getWidth();

	public abstract int getHeight();
	
	public abstract boolean isRedact();

	public abstract String getStyle();

	public abstract String getSettings(Source redactionSource);
	
	public abstract JsonArray getMarksJson();

}
