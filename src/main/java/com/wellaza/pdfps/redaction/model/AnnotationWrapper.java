/*
 * Forwards every Context method it overrides to the wrapped Context. getInt and getNumber are not
 * overridden, so they run AttributeReader's parsing over the delegate's getRawString instead of
 * calling the delegate's own versions.
 */
package com.wellaza.pdfps.redaction.model;

import com.wellaza.pdfps.redaction.annotation.api.Context;

import java.util.List;

/**
 * An implementation of {@link Context} which delegates
 * the directive parsing methods to the provided Context.
 */

public class AnnotationWrapper extends AttributeReader {

	// ********************************
	// Lifecycle
	// ********************************

	public AnnotationWrapper(Context context) {

		// Nothing checks for null here; a null context fails with NullPointerException at the
		// first forwarded call.
		this.delegate = context;
	}


	// ********************************
	// Interface
	// ********************************

	@Override
	public String getString(String n) {
		return delegate.getString(n);
	}

	
	@Override
	public String getRawString(String n) {
		return delegate.getRawString(n);
	}

	
	@Override
	public Integer getInteger(String n, Integer dflt) {
		// getInteger, getFloat and getDouble skip AttributeReader's parsing and use whatever
		// defaulting rules the delegate has.
		return delegate.getInteger(n, dflt);
	}

	
	@Override
	public Float getFloat(String n, Float dflt) {
		return delegate.getFloat(n, dflt);
	}

	
	@Override
	public Double getDouble(String n, Double dflt) {
		return delegate.getDouble(n, dflt);
	}

	
	@Override
	public String getKind() {
		return delegate.getKind();
	}

	
	@Override
	public String getName() {
		return delegate.getName();
	}

	
	@Override
	public Context getSubContext(String kind) {
		return delegate.getSubContext(kind);
	}

	
	@Override
	public List<Context> getSubContexts(String... kinds) {
		return delegate.getSubContexts(kinds);
	}

	
	@Override
	public AnnotationView getAnnotation() {
		return delegate.getAnnotation();
	}


	// ********************************
	// Data
	// ********************************

	private final Context delegate;
}
