/*
 * Request settings for watermarking: source and target paths, an optional password, the watermarks
 * in drawing order, a fonts folder from properties, and useCropBox, false by default, which makes
 * each watermark centre and measure itself on the crop box instead of the media box.
 */
package com.wellaza.pdfps.watermark;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class WatermarkConfig extends JbsfConfiguration {

	
	
	@JbsfConfigProperty(name = "src")
	public String source;
	
	@JbsfConfigProperty(name = "target")
	public String target;

	@JbsfConfigProperty(name = "password", requiredInRuntime = false)
	public String password;

	@JbsfConfigProperty(name = "watermarks")
	public WatermarkItem[] watermarkConfigs;
	
    @JbsfConfigProperty(defaultValue = "", inProperties = true, inRuntime = false, requiredInProperties = true, requiredInRuntime = false)
    public String fontsFolder;
    
    @JbsfConfigProperty(defaultValue = "false", inProperties = true, inRuntime = false, requiredInProperties = false, requiredInRuntime = false)
	public boolean useCropBox;
}
