/*
 * Request settings for extractAnnotations: source path sent as "src", target path for the stripped
 * PDF, an optional password, and a per-page text limit read only from properties, 30000 by
 * default.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class ExtractConfiguration extends JbsfConfiguration {
	@JbsfConfigProperty(name = "src")
	public String source;
	@JbsfConfigProperty
	public String target;
	@JbsfConfigProperty(requiredInRuntime = false)
	public String password;
	@JbsfConfigProperty(defaultValue="30000", inProperties = true, inRuntime = false, requiredInProperties = false, requiredInRuntime = false)
	public int textExtractionPerPageLimit;
}
