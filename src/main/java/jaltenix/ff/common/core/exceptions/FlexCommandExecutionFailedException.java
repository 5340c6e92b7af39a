/*
 * Signals a failed command run as an unchecked exception whose message appends the options' string
 * form; the parent class logs it on creation.
 */
package jaltenix.ff.common.core.exceptions;

import jaltenix.ff.common.core.cli.FlexCLIOptions;

public class FlexCommandExecutionFailedException extends FlexRuntimeException
{
  /**
   * default serial version id
   */
  private static final long serialVersionUID = -6550706177568570739L;

  public FlexCommandExecutionFailedException(FlexCLIOptions pOptions)
  {
    super("Command execution failed - " + pOptions); //$NON-NLS-1$
  }
}
