/*
 * Response-serialisable holder for a single string of additional properties.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public class ResponseData {

	private String additionalProperties;

}
