/*
 * Wraps the given name in single quotes before "is Required.": "port" becomes "'port' is
 * Required."
 */
package jaltenix.ff.common.core.exceptions;

public class FlexMissingArgumentException extends FlexRuntimeException
{
  /**
   * default serial version id
   */
  private static final long serialVersionUID = 1244107312070529089L;

  public FlexMissingArgumentException(String message)
  {
    super("'" + message + "'" + " is Required.");
  }
}
