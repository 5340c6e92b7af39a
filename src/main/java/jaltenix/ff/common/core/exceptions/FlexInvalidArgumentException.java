/*
 * Unchecked exception naming a rejected argument, optionally with its value, both quoted through
 * FlexCommonUtils.
 */
package jaltenix.ff.common.core.exceptions;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class FlexInvalidArgumentException extends FlexRuntimeException
{
  /**
   * default serial version id
   */
  private static final long serialVersionUID = 5645646224846117709L;

  public FlexInvalidArgumentException(String pArgName)
  {
    super("Invalid argument supplied - " + FlexCommonUtils.quote(pArgName)); //$NON-NLS-1$
  }

  public FlexInvalidArgumentException(String pArgName, Object pArgValue)
  {
    // Concatenating with "" turns a null value into the text "null" before it is quoted, so the
    // quote call never receives null.
    super(
        "Invalid argument supplied - " + FlexCommonUtils.quote(pArgName) //$NON-NLS-1$
            + " : " + FlexCommonUtils.quote(pArgValue + "")); //$NON-NLS-1$
  }
}
