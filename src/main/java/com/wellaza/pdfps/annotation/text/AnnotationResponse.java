/*
 * Response-serialisable holder with a fresh ResponseData and a comments list that starts as null.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.ArrayList;

@JbsfResponseObject
public class AnnotationResponse {
	
	ResponseData data = new ResponseData();
	ArrayList<Object> comments;

}
