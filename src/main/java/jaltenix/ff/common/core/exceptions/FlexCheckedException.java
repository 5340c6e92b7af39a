package jaltenix.ff.common.core.exceptions;

import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Flex checked exception. <br>
 *
 */
public class FlexCheckedException extends Exception
{
  /**
   * default serial version id
   */
  private static final long serialVersionUID = 5440751657706467424L;
  /**
   * Code of exception (business)
   */
  private String            mCode            = null;
  /**
   * Flag to log the exception on initialization
   */
  private boolean           mLogOnInit       = true;

  /**
   * Default CTOR.
   */
  public FlexCheckedException()
  {
    super();
    log();
  }

  public FlexCheckedException(String pMessage, boolean pLogOnInit)
  {
    super(pMessage);
    // The flag must be set before log() runs, because log() reads it. The other constructors log
    // because the field initializer has already set it to true.
    mLogOnInit = pLogOnInit;
    log();
  }

  /**
   * CTOR with message
   *
   * @param pMessage
   */
  public FlexCheckedException(String pMessage)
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
  public FlexCheckedException(String pCode, String pMessage)
  {
    super(pMessage);
    // The code is set before log(), so the exception handed to the logger already carries its
    // code.
    setCode(pCode);
    log();
  }

  /**
   * CTOR with Throwable
   *
   * @param pThrowable
   */
  public FlexCheckedException(Throwable pThrowable)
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
  public FlexCheckedException(String pMessage, Throwable pThrowable)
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
  public FlexCheckedException(String pCode, String pMessage, Throwable pThrowable)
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
    String newMessage = "";

    if (getCode() != null)
    {
      newMessage = getCode() + ": ";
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
  protected void log()
  {
    // Every constructor calls this, so a subclass override of logOnInit() runs before that
    // subclass's own fields are initialised.
    if (logOnInit())
    {
      FlexLogger logger = FlexLogger.getLogger(getClass().getName());
      logger.logSevere("init()", "", this); //$NON-NLS-1$
    }
  }

  /**
   * @return TRUE to log on exception initiation
   */
  protected boolean logOnInit()
  {
    return mLogOnInit;
  }

  /**
   * Returns the message without the code prefix, and may return null.
   */
  public String getPlainMessage()
  {
    return super.getMessage();
  }
}
