/*
 * Base for format-specific readers. The constructor binds a file path and a listener, each
 * subclass implements parse, and anything it finds goes through emit and emitProperty to that one
 * listener.
 */
package com.wellaza.pdfps.redaction.parse;

import com.wellaza.pdfps.redaction.annotation.api.Context;

import java.io.File;

public abstract class MarkupReader {

	// ********************************
	// Lifecycle
	// ********************************

	public MarkupReader(String fileName, MarkupListener listener) {
		// The path is only wrapped, not opened, so a missing file surfaces only when a subclass's
		// parse reads it.
		this.file = new File(fileName);
		this.listener = listener;
	}

	// ********************************
	// Interface
	// ********************************

	public abstract void parse();


	protected void emit(Context context) {
		listener.onMark(context);
	}


	protected void emitProperty(String key, String value) { listener.onProperty(key, value); }
	


	// ********************************
	// Data
	// ********************************

	protected File file;
	protected MarkupListener listener;
}
