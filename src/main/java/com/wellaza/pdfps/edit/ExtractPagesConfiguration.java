/*
 * Request settings for extractPages: the source PDF, a required page range string, the target path
 * for the new PDF, and an optional password.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class ExtractPagesConfiguration extends JbsfConfiguration
{
    @JbsfConfigProperty(name = "src")
    public String source;

    @JbsfConfigProperty
    public String pages;

    @JbsfConfigProperty
    public String target;

    @JbsfConfigProperty(requiredInRuntime = false)
    public String password;
}
