/*
 * Wraps a java.util.logging Logger named by the caller and builds each LogRecord by hand, so the
 * source class is the logger name and the source method is whatever name the caller passes. Each
 * public level method funnels into one of the two private log methods, and a single Throwable
 * argument is attached to the record as its thrown rather than kept as a parameter. The entering
 * and exiting variants build an ENTRY or RETURN message with one {i} placeholder per argument. A
 * record is built only when its level is loggable.
 */
package jaltenix.ff.common.core.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Thin wrapper over java.util.logging. Messages take {0}-style parameters; a lone Throwable
 * parameter is logged as the record's thrown.
 */
public class FlexLogger
{
  private Logger mLogger;

  private FlexLogger(String pName)
  {
    mLogger = Logger.getLogger(pName);
  }

  /**
   * Each call creates a new wrapper, but Logger.getLogger hands back the same underlying Logger
   * for the same name, so wrappers with one name share level and handlers.
   */
  public static FlexLogger getLogger(String pName)
  {
    return new FlexLogger(pName);
  }

  public void logSevere(String pMethod, String pMessage, Object... pParams)
  {
    log(Level.SEVERE, pMethod, pMessage, pParams);
  }

  public void logWarning(String pMethod, String pMessage, Object... pParams)
  {
    log(Level.WARNING, pMethod, pMessage, pParams);
  }

  public void logWarning(String pMethod, Throwable pThrowable, String pMessage, Object... pParams)
  {
    log(Level.WARNING, pMethod, pThrowable, pMessage, pParams);
  }

  public void logInfo(String pMethod, String pMessage, Object... pParams)
  {
    log(Level.INFO, pMethod, pMessage, pParams);
  }

  public void logFine(String pMethod, String pMessage, Object... pParams)
  {
    log(Level.FINE, pMethod, pMessage, pParams);
  }

  public void logFiner(String pMethod, String pMessage, Object... pParams)
  {
    log(Level.FINER, pMethod, pMessage, pParams);
  }

  public void logFinest(String pMethod, String pMessage, Object... pParams)
  {
    log(Level.FINEST, pMethod, pMessage, pParams);
  }

  public void logFineEntering(String pMethod, Object... pParams)
  {
    trace(Level.FINE, pMethod, "ENTRY", pParams);
  }

  public void logFineExiting(String pMethod, Object... pParams)
  {
    trace(Level.FINE, pMethod, "RETURN", pParams);
  }

  public void logFinerEntering(String pMethod, Object... pParams)
  {
    trace(Level.FINER, pMethod, "ENTRY", pParams);
  }

  public void logFinerExiting(String pMethod, Object... pParams)
  {
    trace(Level.FINER, pMethod, "RETURN", pParams);
  }

  public void logFinestEntering(String pMethod, Object... pParams)
  {
    trace(Level.FINEST, pMethod, "ENTRY", pParams);
  }

  public void logFinestExiting(String pMethod, Object... pParams)
  {
    trace(Level.FINEST, pMethod, "RETURN", pParams);
  }

  /**
   * Logs the prefix with a {i} placeholder for each parameter, as Logger.entering does.
   */
  private void trace(Level pLevel, String pMethod, String pPrefix, Object[] pParams)
  {
    if (mLogger.isLoggable(pLevel))
    {
      StringBuilder sb = new StringBuilder(pPrefix);

      // A null parameter array gives just the prefix; two parameters give "ENTRY {0} {1}".
      for (int i = 0; pParams != null && i < pParams.length; i++)
      {
        sb.append(" {").append(i).append('}');
      }

      // This calls the five-argument log directly, so a lone Throwable argument stays a formatted
      // parameter here and is not moved to the thrown.
      log(pLevel, pMethod, null, sb.toString(), pParams);
    }
  }

  private void log(Level pLevel, String pMethod, String pMessage, Object[] pParams)
  {
    // For example, logWarning(m, "failed", e) logs "failed" with e as the thrown and an empty
    // parameter array, while two or more arguments are all kept as parameters.
    if (pParams != null && pParams.length == 1 && pParams[0] instanceof Throwable)
    {
      log(pLevel, pMethod, (Throwable) pParams[0], pMessage);
    }
    else
    {
      log(pLevel, pMethod, null, pMessage, pParams);
    }
  }

  private void log(Level pLevel, String pMethod, Throwable pThrowable, String pMessage, Object... pParams)
  {
    if (mLogger.isLoggable(pLevel))
    {
      LogRecord record = new LogRecord(pLevel, pMessage);
      record.setLoggerName(mLogger.getName());
      // Setting the source class and method explicitly stops the record from inferring them from
      // the stack, where FlexLogger itself would appear as the caller.
      record.setSourceClassName(mLogger.getName());
      record.setSourceMethodName(pMethod);
      record.setParameters(pParams);
      record.setThrown(pThrowable);
      mLogger.log(record);
    }
  }
}
