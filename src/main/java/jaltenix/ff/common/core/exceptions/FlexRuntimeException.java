package jaltenix.ff.common.core.exceptions;

import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Flex runtime exception. <br>
 *
 */
public class FlexRuntimeException extends RuntimeException
{
  /**
   * default serial uid
   */
  private static final long serialVersionUID = -1158721146198500077L;
  /**
   * Code of exception (business)
   */
  private String            mCode            = null;

  /**
   * Default CTOR.
   */
  public FlexRuntimeException()
  {
    super();
    log();
  }

  /**
   * CTOR with message
   *
   * @param pMessage
   */
  public FlexRuntimeException(String pMessage)
  {
    super(pMessage);
    log();
  }

  /**
   * CTOR with message and code
   *
   * @param pCode
   * @param pMessage
   */
  public FlexRuntimeException(String pCode, String pMessage)
  {
    super(pMessage);
    // The code is set before log(), so the logged exception already carries it.
    setCode(pCode);
    log();
  }

  /**
   * CTOR with Throwable
   *
   * @param pThrowable
   */
  public FlexRuntimeException(Throwable pThrowable)
  {
    super(pThrowable);
    log();
  }

  /**
   * CTOR with message and Throwable
   *
   * @param pMessage
   * @param pThrowable
   */
  public FlexRuntimeException(String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);
    log();
  }

  /**
   * CTOR with code, message and Throwable
   *
   * @param pCode
   * @param pMessage
   * @param pThrowable
   */
  public FlexRuntimeException(String pCode, String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);
    setCode(pCode);
    log();
  }

  /**
   * Set exception code
   *
   * @param pCode the Code to set
   */
  public void setCode(String pCode)
  {
    mCode = pCode;
  }

  /**
   * Get exception code
   *
   * @return the Code
   */
  public String getCode()
  {
    return mCode;
  }

  @Override
  public String getMessage()
  {
    // The result is never null. Code "E1" with message "bad" gives "E1: bad", a code alone gives
    // "E1: ", and neither gives "".
    String message = super.getMessage();
    String newMessage = ""; //$NON-NLS-1$

    if (getCode() != null)
    {
      newMessage = getCode() + ": "; //$NON-NLS-1$
    }

    if (message != null)
    {
      newMessage += message;
    }
    return newMessage;
  }

  /**
   * Log message
   */
  private void log()
  {
    // log() is private and logOnInit() always returns true here. Every construction therefore logs
    // at severe unless a subclass overrides logOnInit(). Such an override runs from the
    // constructor, before subclass fields are set.
    if (logOnInit())
    {
      FlexLogger logger = FlexLogger.getLogger(getClass().getName());
      logger.logSevere("init()", "", this); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * @return TRUE to log on exception initiation
   */
  protected boolean logOnInit()
  {
    return true;
  }

  /**
   * Returns the message without the code prefix, and may return null.
   */
  public String getPlainMessage()
  {
    return super.getMessage();
  }
}
