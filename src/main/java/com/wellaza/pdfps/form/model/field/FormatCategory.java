/*
 * Format categories that a FieldFormat can report: none or date.
 */
package com.wellaza.pdfps.form.model.field;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public enum FormatCategory {
	None,
	Date
}
