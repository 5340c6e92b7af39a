/*
 * Unchecked exception for an external process that ended with a failing return code, with the
 * quoted code and the command list in its message. It extends RuntimeException directly, so it
 * carries no business code and is not logged on creation.
 */
package jaltenix.ff.common.core.exceptions;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

/**
 * Runtime exceptions for failed external processes
 *
 */
public class FlexExternalProcessFailedException extends RuntimeException
{

  /**
   * default serial version id
   */
  private static final long serialVersionUID = 950335182098313260L;
  /**
   * Stays null when the two-argument constructor is used.
   */
  private String            mErrors;
  private int               mReturnCode;

  public FlexExternalProcessFailedException(int returnCode, List<String> commands)
  {
    super("External process failed with return code " + FlexCommonUtils.quote(returnCode + "") + ". " + commands);
    mReturnCode = returnCode;
  }

  public FlexExternalProcessFailedException(int returnCode, List<String> commands, String pErrors)
  {
    super("External process failed with return code " + FlexCommonUtils.quote(returnCode + "") + ". " + commands + ", " + pErrors);
    mErrors = pErrors;
    mReturnCode = returnCode;
  }

  public String getErrors()
  {
    return mErrors;
  }

  public int getReturnCode()
  {
    return mReturnCode;
  }
}
