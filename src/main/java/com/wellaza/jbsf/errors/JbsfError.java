/*
 * Holds an error code fixed at construction and details that stay null until setErrorDetails is
 * called.
 */
package com.wellaza.jbsf.errors;

public class JbsfError
{
    private final String errorCode;
    private ErrorDetails errorDetails;
    
    public JbsfError(String errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public String getErrorCode()
    {
        return errorCode;
    }
    
    public ErrorDetails getErrorDetails()
    {
        return errorDetails;
    }
    
    public void setErrorDetails(ErrorDetails errorDetails)
    {
        this.errorDetails = errorDetails;
    }
}
