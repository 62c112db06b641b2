/*
 * Request settings for appendPdf: the source PDF, which is also the output, the PDF whose pages
 * are appended, and an optional password for each.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class AppendPdfConfiguration extends JbsfConfiguration
{
    @JbsfConfigProperty(name = "src")
    public String source;

    @JbsfConfigProperty(requiredInRuntime = false)
    public String srcPassword;

    @JbsfConfigProperty
    public String appended;

    @JbsfConfigProperty(requiredInRuntime = false)
    public String appendedPassword;
}
