/*
 * Tests that the framework exceptions log themselves when they are constructed, and checks how
 * they format their messages. A handler is added to the exceptions package logger before each test
 * to collect records and is removed after it, so counts start at zero.
 */
package jaltenix.ff.common.core.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.ws.rs.core.Response.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FlexExceptionsTest
{
  /**
   * java.util.logging passes records from child loggers up to the handlers of this package-level
   * logger, so logging by loggers under this package is collected here.
   */
  private final Logger mLogger = Logger.getLogger("jaltenix.ff.common.core.exceptions");
  private final List<LogRecord> mRecords = new ArrayList<LogRecord>();
  private final Handler mHandler = new Handler()
  {
    @Override
    public void publish(LogRecord pRecord)
    {
      mRecords.add(pRecord);
    }

    @Override
    public void flush()
    {
    }

    @Override
    public void close()
    {
    }
  };

  @Before
  public void addHandler()
  {
    mLogger.addHandler(mHandler);
  }

  @After
  public void removeHandler()
  {
    mLogger.removeHandler(mHandler);
  }

  @Test
  public void codedExceptionLogsItselfOnce()
  {
    // Construction alone produces one SEVERE record whose thrown is the exception itself and whose
    // source method is init(); the message is the code, ": ", then the text.
    FlexRuntimeException e = new FlexRuntimeException("E1", "bad");

    assertEquals("E1: bad", e.getMessage());
    assertEquals(1, mRecords.size());
    assertEquals(Level.SEVERE, mRecords.get(0).getLevel());
    assertSame(e, mRecords.get(0).getThrown());
    assertEquals("init()", mRecords.get(0).getSourceMethodName());
  }

  @Test
  public void checkedExceptionLogsUnlessTurnedOff()
  {
    // The false argument suppresses the record that construction would otherwise log.
    new FlexNotFoundException("quiet", false);
    assertEquals(0, mRecords.size());

    FlexNotFoundException loud = new FlexNotFoundException("C", "loud");
    assertEquals(1, mRecords.size());
    assertSame(loud, mRecords.get(0).getThrown());
    assertEquals("C: loud", mRecords.get(0).getThrown().getMessage());
  }

  @Test
  public void messageWithoutCodeOrText()
  {
    // A null text still gets the code prefix with an empty rest, while getPlainMessage returns the
    // null unchanged; with neither code nor text the message is empty.
    FlexCheckedException codeOnly = new FlexCheckedException("E1", (String) null);
    assertEquals("E1: ", codeOnly.getMessage());
    assertEquals(null, codeOnly.getPlainMessage());
    assertEquals("", new FlexRuntimeException().getMessage());
    assertEquals("'n' is Required.", new FlexMissingArgumentException("n").getMessage());
  }

  @Test
  public void restExceptionMergesReasonPhrase()
  {
    // With a status, the reason phrase goes between the code and the text, joined by " - ". The
    // text Found yields only "Not Found". Without a status the result is code: text, and the
    // two-argument form keeps the text as given, with no code.
    assertEquals("C: Not Found - missing id",
        new FlexRestException(Status.NOT_FOUND, "C", "missing id", null).getMessage());
    assertEquals("C: Not Found", new FlexRestException(Status.NOT_FOUND, "C", "Found", null).getMessage());
    assertEquals("C: alone", new FlexRestException(null, "C", "alone", null).getMessage());
    assertEquals("as is", new FlexRestException(Status.NOT_FOUND, "as is").getMessage());
  }
}
