/*
 * Declares how annotation code reads named values, each with a caller-given default, from a tree
 * of nested contexts, and how each context exposes the annotation view built over it.
 */
package com.wellaza.pdfps.redaction.annotation.api;

import com.wellaza.pdfps.redaction.model.AnnotationView;

import java.util.List;

public interface Context
{

	String getString (String name);

	String getRawString (String name);

	Integer getInteger (String name, Integer defaultValue);

	int getInt (String name, int defaultValue);

	Float getFloat (String name, Float defaultValue);

	Double getDouble (String name, Double defaultValue);

	Double getNumber (String name, Double defaultValue);

	String getKind ();

	String getName ();

	Context getSubContext (String name);

	List<Context> getSubContexts (String... names);

	AnnotationView getAnnotation ();

}
