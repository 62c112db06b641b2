/*
 * Request settings for formInfo: the source PDF, an optional password, and a useCropBox flag that
 * defaults to false and whose annotation sets inRuntime false and inProperties true.
 */
package com.wellaza.pdfps.form;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class FormInfoConfiguration extends JbsfConfiguration
{
    @JbsfConfigProperty(name = "src")
    public String source;

    @JbsfConfigProperty(requiredInRuntime = false)
    public String password;

    @JbsfConfigProperty(defaultValue = "false",
            inRuntime = false,
            inProperties = true,
            requiredInRuntime = false,
            requiredInProperties = false)
    public boolean useCropBox;
}
