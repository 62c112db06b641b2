/*
 * Rows of left, centre and right text cells, sharing one font size, family and color.
 */
package com.wellaza.pdfps.headerfooter;

import com.wellaza.jbsf.JbsfConfigProperty;

public class HeaderFooterSpec {
	@JbsfConfigProperty
	public String[][] lines;

	@JbsfConfigProperty(defaultValue = "11")
	public String fontSize;

	@JbsfConfigProperty(defaultValue = "Arial")
	public String fontFamily;
	
	@JbsfConfigProperty(defaultValue = "#000000")
	public String color;
}
