/*
 * Unchecked exception that carries a JbsfError built from a string code, a numeric error number
 * and a mutable retry flag. Constructors that take no explicit number use the server error number
 * 580, and the no-argument constructor also uses the server error code. The cause-only constructor
 * derives the code from the cause's class name.
 */
package com.wellaza.jbsf.errors;

public class JbsfException extends RuntimeException
{
    public static final int SERVER_ERROR_NUMBER = 580;
    public static final int INPUT_ERROR_NUMBER = 480;
    public static final int PASSWORD_ERROR_NUMBER = 408;
    public static final int NOT_FOUND_ERROR_NUMBER = 404;

    public static final String SERVER_ERROR_CODE = "InternalError";
    public static final String INVALID_INPUT_ERROR_CODE = "InvalidInput";
    public static final String MISSING_INPUT_ERROR_CODE = "MissingInput";
    public static final String MISSING_PASSWORD_ERROR_CODE = "MissingPassword";
    public static final String FILE_NOT_FOUND_ERROR_CODE = "FileNotFound";
    public static final String COULD_NOT_CONVERT_FILE_ERROR_CODE = "CouldNotConvertFile";

    /**
     * This suffix is stripped from the cause's simple class name in the cause-only constructor.
     */
    private static String EXCEPTION_SUFFIX = "Exception";

    private static final long serialVersionUID = -5660344327654303791L;

    private final JbsfError jbsfError;

    private final int errorNumber;

    /**
     * Indicates whether an operation that thrown this exception should be retried. This value is
     * false whenever an exception is first created.
     */
    private boolean shouldRetry = false;

    /**
     * This is the only constructor that combines a cause with a custom error number.
     * JbsfErrorDetailsException calls it with an empty message.
     */
    public JbsfException(final String code, final int errorNumber, final Throwable cause, final String message)
    {
        super(message, cause);

        this.jbsfError = new JbsfError(code);

        this.errorNumber = errorNumber;
    }

    public JbsfException()
    {
        this.jbsfError = new JbsfError(SERVER_ERROR_CODE);

        this.errorNumber = SERVER_ERROR_NUMBER;
    }

    public JbsfException(final Throwable cause)
    {
        super(cause);

        // For example, a cause of type IllegalStateException gives the code IllegalState. A class
        // whose simple name lacks the suffix falls back to InternalError, and so does an anonymous
        // class, whose simple name is empty. A null cause fails here with a NullPointerException.
        final String className = cause.getClass().getSimpleName();
        String code;
        if (className.endsWith(EXCEPTION_SUFFIX))
        {
            code = className.substring(0, className.length() - EXCEPTION_SUFFIX.length());
        }
        else
        {
            code = SERVER_ERROR_CODE;
        }

        this.jbsfError = new JbsfError(code);

        this.errorNumber = SERVER_ERROR_NUMBER;
    }

    public JbsfException(final String code)
    {
        this.jbsfError = new JbsfError(code);

        this.errorNumber = SERVER_ERROR_NUMBER;
    }

    public JbsfException(final String code, final String message)
    {
        super(message);

        this.jbsfError = new JbsfError(code);

        this.errorNumber = SERVER_ERROR_NUMBER;
    }

    public JbsfException(final String code, final int errorNumber)
    {
        this.jbsfError = new JbsfError(code);

        this.errorNumber = errorNumber;
    }

    public JbsfException(final String code, final int errorNumber, final String message)
    {
        super(message);

        this.jbsfError = new JbsfError(code);

        this.errorNumber = errorNumber;
    }

    public int getErrorNumber()
    {
        return errorNumber;
    }

    public JbsfError getJbsfError()
    {
        return this.jbsfError;
    }

    /**
     * @return true if an operation that thrown this exception is told to be retried.
     */
    public boolean shouldRetry()  {
        return shouldRetry;
    }

    /**
     * If set to true, indicates that an operation that throws this exception should be retried.
     * @param shouldRetry set to true if the operation should retry.
     */
    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    /**
     * Factory that pairs the MissingPassword code with error number 408.
     */
    public static JbsfException	missingPassword()	{
        return new JbsfException(MISSING_PASSWORD_ERROR_CODE, PASSWORD_ERROR_NUMBER );
    }

}
