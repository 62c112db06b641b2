/*
 * Fills a field entry for a check box as a non-radio Button whose options hold its checked state
 * and on-value, and prefixes the name with the parent's partial name when both names exist.
 */
package com.wellaza.pdfps.formdetect.fields;

import com.wellaza.pdfps.form.model.field.ButtonField;
import com.wellaza.pdfps.form.model.field.FormField;

import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * Handles check box fields.
 */
public class CheckBoxFieldHandler extends FieldHandler {

    private static ButtonField buildOptions(PDField field) {
		ButtonField fieldOptions = new ButtonField();
		fieldOptions.radio = false;
		PDCheckBox cb = (PDCheckBox) field;
		fieldOptions.setValues(cb.isChecked(), cb.getOnValue());
        return fieldOptions;
	}

	@Override
	public boolean accepts(PDField field, PDField parent) {
		return field instanceof PDCheckBox;
	}
	
	@Override
	protected void apply(PDField field, PDField parent, FormField ff) {
        ff.fieldType = "Button";
		ff.options = buildOptions(field);
        String parentName = parent == null ? null : parent.getPartialName();
        if (parentName != null && field.getPartialName() != null) {
            // Works on the name the extractor already put in ff.name, so a parent "group" and a
            // field "agree" give "group.agree".
            ff.name = parentName + "." + ff.name;
        }
    }
}
