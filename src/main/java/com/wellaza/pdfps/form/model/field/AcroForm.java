/*
 * Response model for AcroForm data as a list of FormPage entries, which the constructor starts out
 * empty.
 */
package com.wellaza.pdfps.form.model.field;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.ArrayList;
import java.util.List;

@JbsfResponseObject
public class AcroForm
{
    public List<FormPage> pages;

    public AcroForm()
    {
        pages = new ArrayList<>();
    }

}
