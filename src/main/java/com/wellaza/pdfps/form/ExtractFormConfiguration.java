/*
 * Request settings for extractForm: the source PDF, an optional password, the FormType to extract,
 * and a useCropBox flag that defaults to false and whose annotation sets inRuntime false and
 * inProperties true.
 */
package com.wellaza.pdfps.form;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.pdfps.form.model.FormType;

public class ExtractFormConfiguration extends JbsfConfiguration
{

    @JbsfConfigProperty(name = "src")
    public String source;

    @JbsfConfigProperty(requiredInRuntime = false)
    public String password;

    @JbsfConfigProperty(name = "formType")
    public FormType formType;

    @JbsfConfigProperty(defaultValue = "false",
            inRuntime = false,
            inProperties = true,
            requiredInRuntime = false,
            requiredInProperties = false)
    public boolean useCropBox;

}
