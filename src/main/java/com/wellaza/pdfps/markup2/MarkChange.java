/*
 * Response bean for one mark change, carrying a change type, a mark type and an open map of
 * further properties.
 */
package com.wellaza.pdfps.markup2;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.Map;

@JbsfResponseObject
public class MarkChange {
	
	private String changeType;
	private String markType;
	private Map<String, Object> properties;
	
	public String getChangeType() {
		return changeType;
	}
	
	public void setChangeType(final String changeType) {
		this.changeType = changeType;
	}
	
	public String getMarkType() {
		return markType;
	}
	
	public void setMarkType(final String markType) {
		this.markType = markType;
	}
	
	public Map<String, Object> getProperties() {
		return properties;
	}
	
	/**
	 * The map is stored and later returned by reference, so changes made to it by the caller show
	 * through.
	 */
	public void setProperties(final Map<String, Object> properties) {
		this.properties = properties;
	}

}
