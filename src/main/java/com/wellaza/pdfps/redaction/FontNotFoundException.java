/*
 * Not-found error with the code "FontNotFound", carrying the caller's detail text.
 */
package com.wellaza.pdfps.redaction;

import com.wellaza.jbsf.errors.JbsfException;

public class FontNotFoundException extends JbsfException {
	
	private static final long serialVersionUID = -9126024064725903040L;

	public FontNotFoundException(String errorDetails) {
		super("FontNotFound", NOT_FOUND_ERROR_NUMBER, errorDetails);
	}
}
