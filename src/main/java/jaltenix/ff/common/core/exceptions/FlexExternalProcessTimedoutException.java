package jaltenix.ff.common.core.exceptions;

import java.util.List;

/**
 * Runtime exceptions for timed out external processes
 *
 */
public class FlexExternalProcessTimedoutException extends RuntimeException
{

  /**
   * default serial version id
   */
  private static final long serialVersionUID = 4669409535640644182L;

  public FlexExternalProcessTimedoutException(List<String> commands)
  {
    // This extends RuntimeException directly, so construction does not log. The commands print as
    // "[cmd, arg]".
    super("External process execution timed out. - " + commands);
  }
}
