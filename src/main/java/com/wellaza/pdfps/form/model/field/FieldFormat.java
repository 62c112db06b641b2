/*
 * Response model that pairs a FormatCategory with its format options string.
 */
package com.wellaza.pdfps.form.model.field;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public class FieldFormat {
	public FormatCategory formatCategory;
	public String formatOptions;
}
