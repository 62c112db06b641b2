/*
 * Abstract view of one mark's annotation that keeps the Context it was built from for subclasses
 * to use. It declares accessors for identity, subtype, geometry, page placement, styling, text,
 * images and nested marks; subclasses decide how each is obtained. MarkupParser picks the Element
 * class from getSubtype. MapAttributeSource forwards a view's getPageNumber, getWidth and getHeight
 * to the stamp properties it builds.
 */
package com.wellaza.pdfps.redaction.model;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.wellaza.pdfps.draw.Element;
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

	public abstract String getSubject();
	
	public abstract String getSubtype();
	
	public abstract int getPageNumber();
	
	public abstract double getWidth(double dflt);
	
	public abstract double getHeight(double dflt);

	public abstract int getOpacity(int dflt);
	
	public abstract String getLabel();
	
	public abstract Rectangle2D.Double getBounds(Element e);
	
	public abstract String getReason();
	
	public abstract Integer getFillColor(Integer dflt);
	
	public abstract Integer getBorderColor(Integer dflt);
	
	public abstract int getThickness();
	
	public abstract String getHorizontalAlignment();
	
	public abstract Line2D.Double getLine(Element e);
	
	public abstract Point2D.Double getPoint(SvgPath e);

	public abstract String getPath();

	public abstract List<Context> getLines(Rectangle2D.Double bounds, boolean copy);

	public abstract String getText();
	
	public abstract String getFontName();
	
	public abstract Double getFontSize();

	public abstract int getFontColor(int dflt);
	
	public abstract int getDefaultFontColor();

	public abstract int getFontStyleBits();
	
	public abstract boolean isStrikethrough();

	public abstract String getImageId();

	public abstract String getImageDataUrl(Source redactionSource);
	
	public abstract JsonArray getPoints();

}
