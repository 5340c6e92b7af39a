/*
 * Checked not-found exception that adds no behaviour of its own; each constructor forwards to
 * FlexCheckedException, so the code prefix, message and logging follow that class.
 */
package jaltenix.ff.common.core.exceptions;

public class FlexNotFoundException extends FlexCheckedException
{
  public FlexNotFoundException(String pCode, String pMessage, Throwable pThrowable)
  {
    super(pCode, pMessage, pThrowable);
  }

  public FlexNotFoundException(String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);
  }

  public FlexNotFoundException(Throwable pThrowable)
  {
    super(pThrowable);
  }

  public FlexNotFoundException(String pCode, String pMessage)
  {
    super(pCode, pMessage);
  }

  /**
   * CTOR with a message
   *
   * @param pMessage The message
   */
  public FlexNotFoundException(String pMessage)
  {
    super(pMessage);
  }

  /**
   * CTOR with a message
   *
   * @param pMessage The message
   */
  public FlexNotFoundException(String pMessage, boolean pLogOnInit)
  {
    // Passing false suppresses the severe log entry the parent otherwise writes during
    // construction.
    super(pMessage, pLogOnInit);
  }

  public FlexNotFoundException()
  {
    super();
  }
}
