/*
 * Response model for one page of form fields, with the page number and integer width and height.
 */
package com.wellaza.pdfps.form.model.field;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.List;

@JbsfResponseObject
public class FormPage
{
	public int page;
	public List<FormField> fields;
	public int width;
	public int height;

}
