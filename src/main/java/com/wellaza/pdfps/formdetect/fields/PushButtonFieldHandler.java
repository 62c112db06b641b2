/*
 * Marks push buttons as Button fields whose options carry only the pushButton flag; no value or
 * checked state is read for them.
 */
package com.wellaza.pdfps.formdetect.fields;

import com.wellaza.pdfps.form.model.field.ButtonField;
import com.wellaza.pdfps.form.model.field.FormField;

import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;

/**
 * Handles push button fields.
 */
public class PushButtonFieldHandler extends FieldHandler {

	@Override
	public boolean accepts(PDField field, PDField parent) {
		return field instanceof PDPushButton;
	}

	@Override
	protected void apply(PDField field, PDField parent, FormField ff) {
        ff.fieldType = "Button";
        ButtonField buttonField = new ButtonField();
		buttonField.pushButton = true;
        ff.options = buttonField;
    }
}
