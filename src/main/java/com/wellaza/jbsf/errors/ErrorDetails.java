/*
 * Records where an error occurred as two fixed strings, plus an optional map from names to
 * expected type strings.
 */
package com.wellaza.jbsf.errors;

import java.util.HashMap;
import java.util.Map;

public class ErrorDetails
{
    private final String in;
    private final String at;
    private Map<String, String> expected;
    
    public ErrorDetails(String in, String at)
    {
        super();
        
        this.in = in;
        this.at = at;
    }
    
    public String getIn()
    {
        return in;
    }
    
    public String getAt()
    {
        return at;
    }
    
    /**
     * The map is created on the first call, so getExpected returns null until an entry is added; a
     * repeated name replaces its earlier type.
     */
    public void setExpectedEntry(String name, String type)
    {
        if (expected == null)
        {
            expected = new HashMap<>();
        }
        
        expected.put(name, type);
    }
    
    public Map<String, String> getExpected()
    {
        return expected;
    }
}
