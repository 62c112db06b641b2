/*
 * A plain data holder for one markup entry: a change type, a mark type and a free-form property
 * map. These are exposed through getters and setters under the JbsfResponseObject annotation.
 */
package com.wellaza.pdfps.markup;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.Map;

@JbsfResponseObject
public class Markup {
	
	private String changeType;
	
	private String markType;

	private Map<String, Object> properties;
	
	public String getChangeType() {
		return changeType;
	}
	
	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}
	
	public String getMarkType() {
		return markType;
	}
	
	public void setMarkType(String markType) {
		this.markType = markType;
	}
	
	/**
	 * Returns the stored map itself, so changes made through it show up in this object.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}
	
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

}
