/*
 * Base for the strategies the extractor tries in turn: accepts decides, given the possibly null
 * parent, whether a field is handled, and handle runs apply only after that check passes.
 */
package com.wellaza.pdfps.formdetect.fields;

import com.wellaza.pdfps.form.model.field.FormField;

import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * Fills a <tt>FormField</tt> from the PDF fields it accepts.
 */
public abstract class FieldHandler {

	public abstract boolean accepts(PDField field, PDField parent);

	public void handle(PDField field, PDField parent, FormField ff) {
        if (!accepts(field, parent)) {
            throw new IllegalArgumentException("Unsupported field");
        }
        apply(field, parent, ff);
    }

	protected abstract void apply(PDField field, PDField parent, FormField ff);
}
