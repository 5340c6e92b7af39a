/*
 * Unchecked exception whose message gets an "Internal Error : " prefix; the two-argument form also
 * keeps the given cause.
 */
package jaltenix.ff.common.core.exceptions;

public class FlexInternalException extends FlexRuntimeException
{
  /**
   * default serial version id
   */
  private static final long serialVersionUID = 4142221693728390943L;

  public FlexInternalException(String message)
  {
    super("Internal Error : " + message);
  }

  public FlexInternalException(String message, Throwable cause)
  {
    super("Internal Error : " + message, cause);
  }
}
