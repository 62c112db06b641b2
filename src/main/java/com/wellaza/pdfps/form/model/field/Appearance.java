/*
 * Response model with a field's font and text color, both kept as strings.
 */
package com.wellaza.pdfps.form.model.field;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public class Appearance {
    public String font;
    public String textColor;
}
