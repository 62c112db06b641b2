/*
 * Response body for extractForm that holds the AcroForm data; the field stays null until it is
 * set.
 */
package com.wellaza.pdfps.form.model;

import com.wellaza.jbsf.JbsfResponseObject;
import com.wellaza.pdfps.form.model.field.AcroForm;

@JbsfResponseObject
public class ExtractFormResult
{
	public AcroForm acroform;

}
