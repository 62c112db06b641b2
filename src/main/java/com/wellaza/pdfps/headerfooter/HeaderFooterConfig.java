/*
 * Request settings for the header and footer job: source and target paths, an optional header and
 * footer, a runtime-only password defaulting to empty, and a fonts folder read from properties. A
 * missing spec gets no block and no reserved space.
 */
package com.wellaza.pdfps.headerfooter;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class HeaderFooterConfig extends JbsfConfiguration {
	
	@JbsfConfigProperty(name = "src")
	public String source;
	
	@JbsfConfigProperty
	public String target;
	
	@JbsfConfigProperty(requiredInRuntime = false)
	public HeaderFooterSpec header;
	
	@JbsfConfigProperty(requiredInRuntime = false)
	public HeaderFooterSpec footer;

	@JbsfConfigProperty(name = "password", defaultValue = "", inProperties = false, inRuntime = true, requiredInProperties = false, requiredInRuntime = false)
	public String password;
	
    @JbsfConfigProperty(defaultValue = "", inProperties = true, inRuntime = false, requiredInProperties = true, requiredInRuntime = false)
    public String fontsFolder;
}
