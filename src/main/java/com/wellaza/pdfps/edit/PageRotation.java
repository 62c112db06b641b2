/*
 * One rotation request: a page range string that defaults to "0-" and an angle that defaults to 0.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.JbsfConfigProperty;

public class PageRotation
{

    @JbsfConfigProperty(defaultValue = "0-")
    public String pages;

    @JbsfConfigProperty(defaultValue = "0")
    public int angle;

}
