/*
 * Abstract attribute lookup that layers typed getters on two string accessors. getInt, getFloat
 * and getDouble parse getString, while getRawInt and getRawDouble parse getRawString. Every getter
 * returns the caller's default for a null, empty or unparsable value. Subclasses supply the string
 * accessors, the name and type, child-node navigation, and the owning AnnotationView.
 */
package com.wellaza.pdfps.redaction.model;

import java.util.List;

public abstract class AbstractAttributeSource
{
	public abstract String getString(String name);
	
	public abstract String getRawString(String name);
	
	
    public int getInt(String name, int defaultValue)
    {
        try
        {
            String strVal = getString(name);
            // For example, "12" gives 12, while "12.0", " 12" or "" gives defaultValue. Only
            // NumberFormatException is caught; any other exception from getString propagates.
            return strVal == null || strVal.isEmpty() ? defaultValue : Integer.parseInt(strVal);
        }
        catch (NumberFormatException ignore)
        {
        	
        }
        
        return defaultValue;
    }

    
    public int getRawInt(String name, int defaultValue)
    {
        try
        {
            String strVal = getRawString(name);
            return strVal == null || strVal.isEmpty() ? defaultValue : Integer.parseInt(strVal);
        }
        catch (NumberFormatException ignore)
        {
        	
        }
        
        return defaultValue;
    }

    
    /**
     * The Float and Double getters return boxed values, so a null default comes back as null when
     * the attribute is missing or bad.
     */
    public Float getFloat(String name, Float defaultValue)
    {
        try
        {
            String strVal = getString(name);
            // Float.parseFloat tolerates surrounding whitespace, unlike Integer.parseInt, so " 1.5
            // " parses here while " 12 " makes getInt fall back to its default.
            return strVal == null || strVal.isEmpty() ? defaultValue : Float.parseFloat(strVal);
        }
        catch (NumberFormatException ignore)
        {
        	
        }
        
        return defaultValue;
    }

    
    public Double getDouble(String name, Double defaultValue)
    {
        try
        {
            String strVal = getString(name);
            return strVal == null || strVal.isEmpty() ? defaultValue : Double.parseDouble(strVal);
        }
        catch (NumberFormatException ignore)
        {
        	
        }
        
        return defaultValue;
    }

    
    /**
     * Same parsing as getDouble, but reading getRawString.
     */
    public Double getRawDouble(String name, Double defaultValue)
    {
        try
        {
            String strVal = getRawString(name);
            return strVal == null || strVal.isEmpty() ? defaultValue : Double.parseDouble(strVal);
        }
        catch (NumberFormatException ignore)
        {
        	
        }
        
        return defaultValue;
    }

        
    
	public abstract String getName();

	
	public abstract String getType();

	
	public abstract AbstractAttributeSource getChildNode(String nodeName);

	
	public abstract List<AbstractAttributeSource> getChildNodes(String... nodeNames);
	

	public abstract AnnotationView getContext();	
}
