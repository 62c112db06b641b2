/*
 * Request settings for burnin: source, target and markup paths, an optional password, rendering
 * mode and opacities, form, bookmark, comment and shared-image handling, and category filtering.
 * Fields marked inRuntime = false, such as fontsFolder and useCropBox, come only from properties.
 */
package com.wellaza.pdfps.redaction.config;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

public class RedactConfiguration extends JbsfConfiguration {
	
	@JbsfConfigProperty(name = "src")
	public String source;
	@JbsfConfigProperty
	public String target;
	@JbsfConfigProperty
	public String redaction;
	@JbsfConfigProperty(requiredInRuntime = false)
	public String password;
	@JbsfConfigProperty(name = "mode", defaultValue="normal", requiredInProperties = true, requiredInRuntime = false)
	public Mode mode;
	/**
	 * Passed together with textOpacity into every RedactionContext; the defaults are 0.2 and 0.8.
	 */
	@JbsfConfigProperty(name = "opacity", defaultValue="0.2", requiredInProperties = true, requiredInRuntime = false)
	public float opacity;
	@JbsfConfigProperty(name = "textOpacity", defaultValue="0.8", requiredInProperties = true, requiredInRuntime = false)
	public float textOpacity;
	@JbsfConfigProperty(defaultValue="", inProperties = true, inRuntime = false, requiredInProperties = true, requiredInRuntime = false)
	public String fontsFolder;
	/**
	 * Only the value "acroform" has an effect in RedactionJob.
	 */
	@JbsfConfigProperty(requiredInRuntime = false)
	public String[] removeFormFields;
	@JbsfConfigProperty(defaultValue="false", inProperties = true, inRuntime = false, requiredInProperties = false, requiredInRuntime = false)
	public boolean useCropBox;	
	/**
	 * Normalised by BurninMethod: empty becomes all categories, duplicates are dropped and unknown
	 * names are rejected.
	 */
	@JbsfConfigProperty(requiredInRuntime = false)
	public String[] includeCategories;
	
	@JbsfConfigProperty(name = "bookmarks", defaultValue="preserve", requiredInProperties = true, requiredInRuntime = false)
	public BookmarkOption bookmarks;
	@JbsfConfigProperty(name = "comments", defaultValue="preserve", requiredInProperties = true, requiredInRuntime = false)
	public CommentOption comments;
	@JbsfConfigProperty(name = "sharedImages", defaultValue="redact", requiredInProperties = true, requiredInRuntime = false)
	public SharedImagesOption sharedImages;

	/**
	 * Forwarded to RedactionContext; any mode other than draft counts as normal.
	 */
	public boolean isDraftMode() {
		return mode == Mode.draft;
	}
	
	public enum Mode {
		normal, draft
	}

	public enum BookmarkOption {
		preserve, removeAll
	}

	public enum CommentOption {
		preserve, removeHidden
	}

	public enum SharedImagesOption {
		redact, preserve
	}
}
