/*
 * Runtime exception for context errors; each constructor hands its message and/or cause unchanged
 * to FlexRuntimeException.
 */
package jaltenix.ff.common.core.context;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

public class ContextException extends FlexRuntimeException
{
    private static final long serialVersionUID = -2256270134815829372L;

    public ContextException(String pString, Throwable pThrowable)
    {
        super(pString, pThrowable);
    }

    public ContextException(Throwable pThrowable)
    {
        super(pThrowable);
    }

    public ContextException(String pString)
    {
        super(pString);
    }

    public ContextException()
    {
        super();
    }
}
