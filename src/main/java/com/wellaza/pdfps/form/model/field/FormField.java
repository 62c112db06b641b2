/*
 * Response model for one form field: name, type, required and read-only flags, tab order, format,
 * appearance, bounding box, and options held as an untyped Object.
 */
package com.wellaza.pdfps.form.model.field;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public class FormField {
	public String name;
	public String fieldType;
	public boolean required;
	public boolean readOnly;
	public int tabOrder;
	public FieldFormat format;
	public Appearance appearance;
	public BoundingBox boundingBox;
	public Object options;
}
