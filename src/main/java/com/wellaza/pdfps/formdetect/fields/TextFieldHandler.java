/*
 * Describes text fields as type Text, with options holding the maximum length and multiline flag
 * and a format read from the field's format action script. Fields that have an A entry or are
 * password fields are refused, as are those whose field type, their own or the parent's, is not
 * Tx.
 */
package com.wellaza.pdfps.formdetect.fields;

import com.wellaza.jbsf.JbsfResponseObject;
import com.wellaza.pdfps.form.model.field.FieldFormat;
import com.wellaza.pdfps.form.model.field.FormField;
import com.wellaza.pdfps.form.model.field.FormatCategory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

/**
 * Handles plain (non-password) text fields.
 */
public class TextFieldHandler extends FieldHandler {
	private static final Logger logger = LogManager.getLogger(TextFieldHandler.class);

	/**  
	 * Extract the formatting  information from the field.
	 * For Date formatting, that information is stored in the "format"element of the actions map.  
	 * @param field the partial pdf field
	 * @return the FieldFormat object specifying the formatting information
	 */
	private static FieldFormat buildFormat(PDField field) {
		FieldFormat format = new FieldFormat();
		format.formatCategory = FormatCategory.None;
		if (field.getActions() != null 
				&& field.getActions().getF() != null
				&& field.getActions().getF().getCOSObject() != null) {
			
			// The format action's script is looked up under the JS key first and then under
			// COSName.JAVA_SCRIPT.
			COSString jsString = (COSString)field.getActions().getF().getCOSObject()
					.getDictionaryObject("JS");
			if (jsString == null) {
				jsString = (COSString)field.getActions().getF().getCOSObject()
						.getDictionaryObject(COSName.JAVA_SCRIPT);
			}
			if (jsString != null) {
				// A script such as AFDate_FormatEx("mm/dd/yyyy") matches, giving category Date and
				// options "mm/dd/yyyy". Since matches() needs the whole string and . stops at line
				// breaks, a script spanning several lines stays None.
				Matcher matcher = Pattern.compile(".*Date.*\"([^']*)\".*").
						matcher(jsString.getString());
				if (matcher.matches()) {
					format.formatCategory = FormatCategory.Date;
					format.formatOptions = matcher.group(1);
				}
			}
		}
		return format;
	}
	
	@Override
	protected void apply(PDField field, PDField parent, FormField ff) {
        ff.fieldType = "Text";
        
        PDTextField textField = (PDTextField) field;

		TextFieldOptions textFieldOptions = new TextFieldOptions();
        textFieldOptions.maxLen = textField.getMaxLen();
        textFieldOptions.multiline = textField.isMultiline();
        
        ff.options = textFieldOptions;
		ff.format = buildFormat(field);
	}

	private String getFieldType(PDField field, PDField parent) {
		String result = field.getFieldType();
		// FT may sit on a parent node, so the parent's type is used when the field has none.
		if (result == null && parent != null) {
			result = parent.getFieldType();
		}
		return result;
	}

	@Override
	public boolean accepts(PDField field, PDField parent) {
		// Any field carrying an A action entry is refused here, even a text field.
		if (field.getCOSObject().getDictionaryObject(COSName.A) != null) {
			return false;
		}
		return (field instanceof PDTextField
				&& "Tx".equals(getFieldType(field, parent))
				&& !((PDTextField) field).isPassword());
	}

    @JbsfResponseObject
	public static final class TextFieldOptions {
		public boolean multiline = false;
		public int maxLen;
	}

}
