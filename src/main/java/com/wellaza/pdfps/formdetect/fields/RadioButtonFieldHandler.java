/*
 * Turns radio fields into Button entries marked as radio. A radio group yields the options of the
 * first check box among its Kids, selected when the group value equals that box's on-value. A
 * check box under a radio group takes its name, required flag and current value from the parent;
 * the extractor tries this handler before CheckBoxFieldHandler.
 */
package com.wellaza.pdfps.formdetect.fields;

import com.wellaza.pdfps.form.model.field.ButtonField;
import com.wellaza.pdfps.form.model.field.FormField;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.COSArrayList;
import org.apache.pdfbox.pdmodel.common.COSObjectable;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;

/**
 * Handles radio button groups and the check boxes inside them.
 */
public class RadioButtonFieldHandler extends FieldHandler {

    /**
     * Only the first PDCheckBox kid is used; widget kids and other fields are passed over, and
     * without a check box kid a plain new ButtonField is returned.
     */
    private static ButtonField buildRadioOptions(PDField field) {
        ButtonField result = new ButtonField();
        String currentValue = field.getValueAsString();
		List<COSObjectable> kids = getKids(field);
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				COSObjectable kid = kids.get(i);
				if (kid instanceof PDCheckBox) {
					return buildOptionsFor((PDCheckBox) kid, currentValue);
				}
			}
		}
        return result;
    }

    private static ButtonField buildCheckboxOptions(PDField field, PDField parent, FormField ff) {
    	// The parent is non-null here because accepts only lets a check box through when its
    	// parent is a PDRadioButton.
    	ff.name = (parent.getPartialName());
		// The required flag is only ever raised here, never cleared.
		if (parent.isRequired()) {
            ff.required = true;
        }
        String currentValue = parent.getValueAsString();
		PDCheckBox cb = (PDCheckBox) field;
		return buildOptionsFor(cb, currentValue);
    }

	private static ButtonField buildOptionsFor(PDCheckBox cb, String currentValue) {
		ButtonField buttonField = new ButtonField();
		buttonField.radio = true;
		// A box counts as selected only when the value string equals its on-value, e.g. "Choice2"
		// against "Choice2"; a null value leaves it unselected.
		buttonField.setValues(currentValue != null && currentValue.equals(cb.getOnValue()), cb.getOnValue());
		return buttonField;
	}

	/**
	 * Rebuilds the Kids list: entries with a T key become fields through FieldFactory, entries
	 * without T are kept as widgets only when their Subtype is Widget, and null entries are
	 * skipped; without a Kids array the result is null.
	 */
	private static List<COSObjectable> getKids(PDField field) {
		COSArray kidsArray = (COSArray) field.getCOSObject().getDictionaryObject(COSName.KIDS);

		if (kidsArray != null) {
			List<COSObjectable> kids = new ArrayList<>();

			for (int i = 0; i < kidsArray.size(); i++) {
				COSDictionary kidDictionary = (COSDictionary) kidsArray.getObject(i);
				if (kidDictionary != null) {

					// If there is no T, this must be a widget and
					// not a field.
					if (kidDictionary.getDictionaryObject(COSName.T) != null) {
						PDField kidField = 
								FieldFactory.create(field.getAcroForm(), kidDictionary, null);

						if (kidField != null) {
							kids.add(kidField);
						}
					} else {
						if ("Widget".equals(kidDictionary.getNameAsString(COSName.SUBTYPE))) {
							kids.add(new PDAnnotationWidget(kidDictionary));
						}
					}
				}
			}
			return new COSArrayList(kids, kidsArray);
		}
		return null;
	}

	@Override
	public boolean accepts(PDField field, PDField parent) {
		return (parent instanceof PDRadioButton && field instanceof PDCheckBox) || field instanceof PDRadioButton;
	}

	@Override
	protected void apply(PDField field, PDField parent, FormField ff) {
        ff.fieldType = "Button";
		ff.options = field instanceof PDRadioButton ? buildRadioOptions(field) : buildCheckboxOptions(field, parent, ff);
    }
}
