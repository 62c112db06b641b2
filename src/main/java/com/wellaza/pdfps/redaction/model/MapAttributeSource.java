/*
 * A Context backed by an in-memory map that setAttribute fills, with typed getters inherited from
 * AttributeReader that parse those strings. Only getString and getAnnotation are supported; every
 * other Context method throws UnsupportedOperationException. As a result, the inherited getInt and
 * getNumber also throw, because they read getRawString.
 */
package com.wellaza.pdfps.redaction.model;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.annotation.xml.StampProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapAttributeSource extends AttributeReader
{
    //********************************
    //Constructor
    //********************************
	
	public MapAttributeSource(AnnotationView context) {
		super();

		this.context = context;
	}
	
	
	public void setAttribute(String name, String value) {
		// A later call with the same name replaces the earlier value. A name that was never set
		// reads back as null, so the string-based typed getters return their defaults for it.
		attributes.put(name, value);
	}

	
	//********************************
	//Source Interface Methods
	//********************************

	@Override
	public String getString(String attrName) {
		return attributes.get(attrName);
	}

	
	@Override
	public String getRawString(String attrName) {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public String getKind() {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public String getName() {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public Context getSubContext(String subContext) {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public List<Context> getSubContexts(String... subContexts) {
		throw new UnsupportedOperationException();
	}
		
	
	@Override
	public AnnotationView getAnnotation() {
		// Each call builds a new StampProperties over this source. It takes the page number and the
		// page size from the AnnotationView passed to the constructor.
		return new StampProperties(this) {
			@Override
			public int getPageNumber() {
				return MapAttributeSource.this.context.getPageNumber();
			}

			@Override
			public double getHeight(double dflt) {
				return MapAttributeSource.this.context.getHeight(dflt);
			}

			@Override
			public double getWidth(double dflt) {
				return MapAttributeSource.this.context.getWidth(dflt);
			}
		};
	}

	
    //********************************
    //Data
    //********************************
	
	private final Map<String, String> attributes = new HashMap<>();
	private final AnnotationView context;
}
