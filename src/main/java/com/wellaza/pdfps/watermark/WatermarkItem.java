/*
 * One watermark's settings with their defaults: opacity 1.0, rising slope, Helvetica at 12pt in
 * black, normal weight and style, no decoration, middle and centre. slope is read only by the
 * diagonal variant, the alignments only by the plain one, and the rest by both through Watermark.
 */
package com.wellaza.pdfps.watermark;

import com.wellaza.jbsf.JbsfConfigProperty;

public class WatermarkItem {

	public enum WatermarkType {
		diagonalText, text
	}

	@JbsfConfigProperty(name = "type")
	public WatermarkType type;

	/**
	 * Used as the fill and stroke alpha constant, so 1.0 is opaque and 0 invisible.
	 */
	@JbsfConfigProperty(name = "opacity", defaultValue = "1.0")
	public float opacity;

	@JbsfConfigProperty(name = "slope", defaultValue = "up")
	public String slope;

	@JbsfConfigProperty(name = "text", defaultValue = "")
	public String text;

	@JbsfConfigProperty(name = "fontFamily", defaultValue = "Helvetica")
	public String fontFamily;

	@JbsfConfigProperty(name = "fontWeight", defaultValue = "normal")
	public String fontWeight;

	@JbsfConfigProperty(name = "fontStyle", defaultValue = "normal")
	public String fontStyle;

	@JbsfConfigProperty(defaultValue = "12pt")
	public String fontSize;

	/**
	 * Underlines are drawn only when this contains UNDERLINE in any case.
	 */
	@JbsfConfigProperty(name = "textDecoration", defaultValue = "none")
	public String textDecoration;

	@JbsfConfigProperty(name = "color", defaultValue = "#000000")
	public String color;

	@JbsfConfigProperty(name = "verticalAlign", defaultValue = "middle")
	public String verticalAlign;

	@JbsfConfigProperty(name = "horizontalAlign", defaultValue = "center")
	public String horizontalAlign;
	
	



}
