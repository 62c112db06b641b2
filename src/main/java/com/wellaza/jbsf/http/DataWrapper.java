/*
 * Holds a single object as its data; the no-argument constructor leaves that data null.
 */
package com.wellaza.jbsf.http;

public class DataWrapper
{
    private Object data;
    
    public DataWrapper(Object data)
    {
        super();
        
        this.data = data;
    }
    
    public DataWrapper()
    {
    }
    
    public Object getData()
    {
        return data;
    }
}
