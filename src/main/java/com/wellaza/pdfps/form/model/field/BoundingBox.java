/*
 * Response model for a field's rectangle, given as integer lower-left and upper-right corner
 * coordinates.
 */
package com.wellaza.pdfps.form.model.field;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public class BoundingBox
{
	public int lowerLeftX;
	public int lowerLeftY;
	public int upperRightX;
	public int upperRightY;
}
