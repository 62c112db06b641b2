/*
 * Callback contract a reader drives while parsing: one onMark call for each mark it finds, carried
 * as a Context, and one onProperty call for each key/value pair it finds.
 */
package com.wellaza.pdfps.redaction.parse;

import com.wellaza.pdfps.redaction.annotation.api.Context;

public interface MarkupListener {

	/**
	 * Invoked when a new mark is found in the provided file
	 * 
	 * @param context the {@link Context} object which represents the stored Mark metadata
	 */
	void onMark(Context context);
	
	
	/**
	 * Invoked when a property is found in the provided file
	 *
	 * @param key associated with a key in the provided file
	 * @param value associated key's value in the provided file
	 */
	void onProperty(String key, String value);
}
