/*
 * Checked exception carrying an HTTP status alongside the code and message handled by
 * FlexCheckedException. Only the status-code-message-cause constructor merges the status reason
 * phrase into the message through _message; the others pass their text unchanged. The status is
 * assigned only after the parent constructor, and the log it writes, has run.
 */
package jaltenix.ff.common.core.exceptions;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import javax.ws.rs.core.Response.StatusType;

public class FlexRestException extends FlexCheckedException
{
  /**
   * default serial version id
   */
  private static final long          serialVersionUID = 3062453510074852118L;
  /**
   * Transient, so a deserialized instance returns null from getHttpResponse.
   */
  private transient StatusType mHttpResponse;

  public FlexRestException(StatusType pHttpResponse, String pCode, String pMessage, Throwable pThrowable)
  {
    super(pCode, _message(pHttpResponse, pMessage), pThrowable);

    mHttpResponse = pHttpResponse;
  }

  public FlexRestException(StatusType pHttpResponse, String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);

    mHttpResponse = pHttpResponse;
  }

  public FlexRestException(StatusType pHttpResponse, Throwable pThrowable)
  {
    super(pThrowable);

    mHttpResponse = pHttpResponse;
  }

  /**
   * @param pMessage
   * @param pHttpResponse
   */
  public FlexRestException(StatusType pHttpResponse, String pCode, String pMessage)
  {
    super(pCode, pMessage);

    mHttpResponse = pHttpResponse;
  }

  /**
   * @param pMessage
   * @param pHttpResponse
   */
  public FlexRestException(StatusType pHttpResponse, String pMessage)
  {
    super(pMessage);

    mHttpResponse = pHttpResponse;
  }

  /**
   * @param pMessage
   * @param pHttpResponse
   */
  public FlexRestException(StatusType pHttpResponse, String pMessage, boolean pLogOnInit)
  {
    super(pMessage, pLogOnInit);

    mHttpResponse = pHttpResponse;
  }

  /**
   * The message stays null, so getMessage returns an empty string unless a code is set later.
   */
  public FlexRestException(StatusType pHttpResponseCode)
  {
    mHttpResponse = pHttpResponseCode;
  }

  private static final String _message(StatusType pHttpResponse, String pMessage)
  {
    String message = "";
    if (pHttpResponse != null)
    {
      message = pHttpResponse.getReasonPhrase();
    }
    // Appends the message only if non-empty and not already inside the phrase: "Not Found" plus
    // "user missing" gives "Not Found - user missing".
    if (FlexCommonUtils.isNotEmpty(pMessage) && message.indexOf(pMessage) < 0)
    {
      if (FlexCommonUtils.isNotEmpty(message))
      {
        message += " - ";
      }
      message += pMessage;
    }

    return message;
  }

  public StatusType getHttpResponse()
  {
    return mHttpResponse;
  }
}
