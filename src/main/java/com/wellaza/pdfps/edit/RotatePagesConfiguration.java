/*
 * Request settings for rotatePages: source and target paths, an optional password, and the array
 * of PageRotation entries to apply to the document.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class RotatePagesConfiguration extends JbsfConfiguration
{
    @JbsfConfigProperty(name = "src", requiredInRuntime = true)
    public String source;
    @JbsfConfigProperty
    public String target;
    @JbsfConfigProperty(requiredInRuntime = false)
    public String password;
    @JbsfConfigProperty(name = "rotations", requiredInRuntime = true)
    public PageRotation[] rotations;
}
