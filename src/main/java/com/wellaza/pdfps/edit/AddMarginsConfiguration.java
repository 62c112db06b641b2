/*
 * Request settings for the addMargins method: source and target PDF paths, top and bottom margins,
 * a keepAspectRatio flag that defaults to true, and an optional password.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class AddMarginsConfiguration extends JbsfConfiguration
{
    @JbsfConfigProperty(name = "src")
    public String source;

    @JbsfConfigProperty
    public String target;

    @JbsfConfigProperty
    public float topMargin;

    @JbsfConfigProperty
    public float bottomMargin;

    @JbsfConfigProperty(defaultValue = "true")
    public boolean keepAspectRatio;

    @JbsfConfigProperty(requiredInRuntime = false)
    public String password;
}
