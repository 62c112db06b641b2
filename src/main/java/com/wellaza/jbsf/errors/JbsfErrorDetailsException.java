package com.wellaza.jbsf.errors;

/**
 *
 * JBSF exception that adds details in addition
 * to the error code and message.  Includes
 * details like where the error happened and
 * optional expected values.
 *
 */
public class JbsfErrorDetailsException extends JbsfException
{
    private static final long serialVersionUID = -2032650614238343896L;
    
    private final String in;
    private final String at;
    
    public JbsfErrorDetailsException(final String code, final int errorNum, final String in, final String at)
    {
        super(code, errorNum);
        
        this.getJbsfError().setErrorDetails(new ErrorDetails(in, at));
        
        this.in = in;
        this.at = at;
    }
    
    public JbsfErrorDetailsException(final String code, final int errorNum, final String in, final String at, final Throwable cause)
    {
        super(code, errorNum, cause, "");
        
        this.getJbsfError().setErrorDetails(new ErrorDetails(in, at));
        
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
}
