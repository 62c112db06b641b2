/*
 * Response object that collects form type names; addFormType appends each one, keeping order and
 * duplicates.
 */
package com.wellaza.pdfps.form.model;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.ArrayList;
import java.util.List;

@JbsfResponseObject
public class FormTypes
{
	public List<String> formTypes = new ArrayList<>();

	public void addFormType(String formType)
	{
		formTypes.add(formType);
	}
}
