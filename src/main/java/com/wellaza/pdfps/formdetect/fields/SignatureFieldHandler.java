/*
 * Reports every PDSignatureField as a field of type Signature with no options, so its data comes
 * only from the extractor's common step.
 */
package com.wellaza.pdfps.formdetect.fields;

import com.wellaza.pdfps.form.model.field.FormField;

import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Handles signature fields.
 */
public class SignatureFieldHandler extends FieldHandler {

	@Override
	protected void apply(PDField field, PDField parent, FormField ff) {
        ff.fieldType = "Signature";		
	}

	@Override
	public boolean accepts(PDField field, PDField parent) {
		return field instanceof PDSignatureField;
	}
}
