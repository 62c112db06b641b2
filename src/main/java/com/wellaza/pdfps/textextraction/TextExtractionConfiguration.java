/*
 * Declares the inputs of text extraction, with the JBSF annotations giving each field's input
 * name, default, and whether it comes from the runtime request or from properties.
 */
package com.wellaza.pdfps.textextraction;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

/**
 * JBSF input configuration for the Text Extraction Method
 */
public class TextExtractionConfiguration extends JbsfConfiguration {
	
	/**
	 * Read from the input key "src" rather than from the field name.
	 */
	@JbsfConfigProperty(name = "src")
	public String source;
	
	@JbsfConfigProperty(requiredInRuntime = false)
	public String password;

	/**
	 * The default "0-" is handed unchanged to PagesRange by the extraction method.
	 */
	@JbsfConfigProperty(defaultValue = "0-")
	public String pages;
	
	@JbsfConfigProperty(defaultValue = "false", inProperties = true)
	public boolean sortExtractedTextByPosition;

	@JbsfConfigProperty(defaultValue = "false")
	public boolean ignoreGotoAnnotations;

	@JbsfConfigProperty(defaultValue = "false", inProperties=true, requiredInProperties=false, inRuntime=false, requiredInRuntime=false)
	public boolean useCropBox;
	
	/**
	 * Passed to PageContextFactory as its per-page limit when the property is not set.
	 */
	@JbsfConfigProperty(defaultValue = "30000", inProperties = true, requiredInProperties=false, inRuntime=false, requiredInRuntime=false)
	public int textExtractionPerPageLimit;

	@JbsfConfigProperty(defaultValue = "false", inProperties = true, requiredInProperties = false, inRuntime = false, requiredInRuntime = false)
	public boolean sortRTLExtractedText;
	
}
