/*
 * Request settings for extractPortfolioFiles: the source PDF, the target for the extracted files,
 * and an optional password.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class ExtractPortfolioFilesConfiguration extends JbsfConfiguration
{
    @JbsfConfigProperty(name = "src")
    public String source;

    @JbsfConfigProperty
    public String target;

    @JbsfConfigProperty(requiredInRuntime = false)
    public String password;
}
