/*
 * Form kinds a request can name; extractForm accepts only acroform.
 */
package com.wellaza.pdfps.form.model;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public enum FormType
{
	acroform,
	xfa
}
