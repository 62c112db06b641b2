/*
 * Supplies Context's typed getters on top of the string lookups a subclass provides. Each getter
 * parses the stored text and returns the caller's default when the value is null, empty or not a
 * number.
 */
package com.wellaza.pdfps.redaction.model;

import com.wellaza.pdfps.redaction.annotation.api.Context;

public abstract class AttributeReader implements Context {

	// ********************************
	// Default Methods
	// ********************************

	@Override
	public Integer getInteger(String key, Integer dflt) {
		try {
			String value = getString(key);
			if (value == null || value.isEmpty()) {
				return dflt;
			}
			// For example, "42" gives 42, while "4.2" or " 42" throws NumberFormatException, which
			// is caught so dflt is returned.
			return Integer.parseInt(value);
		}
		catch (NumberFormatException ignored) {
		}
		
		return dflt;
	}

	
	@Override
	public int getInt(String key, int dflt) {
		try {
			// getInt and getNumber read getRawString, while getInteger, getFloat and getDouble
			// read getString, so the two groups can see different text for the same key.
			String value = getRawString(key);
			return (value != null && !value.isEmpty()) ? Integer.parseInt(value) : dflt;
		}
		catch (NumberFormatException ignored) {
		}
		
		return dflt;
	}

	
	@Override
	public Float getFloat(String key, Float dflt) {
		try {
			String value = getString(key);
			// Float.parseFloat tolerates surrounding whitespace and accepts forms such as "1e3"
			// and "NaN", so these are returned as values, not replaced by dflt.
			return (value != null && !value.isEmpty()) ? Float.parseFloat(value) : dflt;
		}
		catch (NumberFormatException ignored) {
		}
		
		return dflt;
	}

	
	@Override
	public Double getDouble(String key, Double dflt) {
		try {
			String value = getString(key);
			return (value != null && !value.isEmpty()) ? Double.parseDouble(value) : dflt;
		}
		catch (NumberFormatException ignored) {
		}
		
		return dflt;
	}

	
	@Override
	public Double getNumber(String key, Double dflt) {
		try {
			String value = getRawString(key);
			return (value != null && !value.isEmpty()) ? Double.parseDouble(value) : dflt;
		}
		catch (NumberFormatException ignored) {
		}
		
		return dflt;
	}
}
