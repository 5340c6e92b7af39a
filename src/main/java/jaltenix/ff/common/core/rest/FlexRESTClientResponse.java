package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

/**
 * A wrapper for the response from the REST call
 *
 */
public class FlexRESTClientResponse
{
  private static final String CLZ_NAM = FlexRESTClientResponse.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
  private static Charset USASCII = Charset.forName("US-ASCII");

  private Response mResponse;
  private int mResponseCode;
  private Object mResponseObject = null;
  private boolean mIsResponseConsumed = false;

  /**
   * Constructor
   * 
   * @param pResponse the Response object being wrapped
   */
  public FlexRESTClientResponse(Response pResponse)
  {
    mResponse = pResponse;
    mResponseCode = pResponse.getStatus();

    // Only logs error statuses. It throws nothing, so callers must check the response code.
    if (mResponseCode >= 400)
    {
      String methodName = "init()";

      if (pResponse.hasEntity())
      {
        LOG.logSevere(methodName, "The REST call received error code {0}.\n{1}", mResponseCode,
            pResponse);
      }
      else
      {
        LOG.logSevere(methodName, "The REST call received error code {0}. No Entity was returned with the code.",
            mResponseCode);
      }
    }
  }

  /**
   * Get the Response object being wrapped
   * @return the Response object being wrapped
   */
  public Response getResponse()
  {
    return mResponse;
  }

  /**
   * Get the response code from the client call
   * @return the response code from the call
   */
  public int getResponseCode()
  {
    return mResponseCode;
  }

  /**
   * Gets the cookies that have been set in the response.
   * 
   * @return a map of cookie names to the values of the cookies
   */
  public Map<String, String> getCookies()
  {
    Map<String, String> cookies = new HashMap<String, String>();

    // Only the cookie values are kept. Attributes such as path and expiry are dropped.
    for (Map.Entry<String, NewCookie> cookie : mResponse.getCookies().entrySet())
    {
      cookies.put(cookie.getKey(), cookie.getValue().getValue());
    }

    return cookies;
  }

  /**
   * Get the allowed options that the response specifies.
   * @return a String containing the allowed options returned from the call.  This is not set if an OPTIONS
   * call was not made.
   */
  public String getAllowedOptions()
  {
    return mResponse.getAllowedMethods().toString();
  }

  /**
   * Get the location string returned from the REST call.
   * @return the location string returned from the call
   */
  public String getLocation()
  {
    // Null when the response has no Location header.
    URI location = mResponse.getLocation();
    return location == null ? null : location.toASCIIString();
  }

  /**
   * Get the response object from the call, and cast it to the class type indicated.
   * 
   * @param classType
   *          the class type to cast the response object to
   * @return the response object that may be cast to the class type specified
   * @param <T>
   *          the data type that will be returned
   * @throws FlexCheckedException
   *           Thrown if the object is not of the indicated class type or could not be found
   */
  @SuppressWarnings("unchecked")
  public <T> T getResponseObject(Class<T> classType) throws FlexCheckedException
  {
    T response = null;

    // The entity stream can be read only once, so the first result is cached and later calls reuse
    // it.
    if (!mIsResponseConsumed)
    {
      response = getResponseObjectFromEntity(classType);
      mResponseObject = response;
      mIsResponseConsumed = true;
    }
    else
    {
      // After the first read, asking for a different type fails, even if the entity could have
      // been read that way.
      if (!classType.isInstance(mResponseObject))
      {
        throw new FlexCheckedException("Tried to cast response to class type [" + classType
            + "] but response was not that type. Make sure you are reading the correct type, and the type has not been read in as a different type first.");
      }

      response = (T)mResponseObject;
    }

    return response;
  }

  /**
   * Get the response object from the call as a String.
   * 
   * @return the response object from the call as a String
   */
  public String getResponseString()
  {
    if (!mIsResponseConsumed)
    {
      // When the entity was already read as a non-String object, the cast below throws
      // ClassCastException.
      mResponseObject = getResponseStringFromEntity();
      mIsResponseConsumed = true;
    }

    return (String)mResponseObject;
  }

  /**
   * Gets the response object from the response entity
   * 
   * @param classType
   *          the class type to build the response with
   * @return the response object
   * @param <T>
   *          the data type that will be returned
   * @throws FlexCheckedException
   *           Thrown if no response data could be found
   */
  private <T> T getResponseObjectFromEntity(Class<T> classType) throws FlexCheckedException
  {
    T data = null;

    if (mResponse.hasEntity())
    {
      data = mResponse.readEntity(classType);
    }

    // A missing entity and a null read are both treated as an error.
    if (data == null)
    {
      throw new FlexCheckedException("FDREST_00010_NO_RESPONSE_DATA",
          "Didn't receive response data but expected " + classType.toString());
    }

    return data;
  }

  /**
   * Gets the response object as a String from the response entity
   * 
   * @return the response object as a String
   */
  private String getResponseStringFromEntity()
  {
    String responseString = null;

    if (mResponse.hasEntity())
    {
      // Either the media type or the raw Content-Type header starting with application or text
      // counts as text. Without a Content-Type header the content is read as text too, and the
      // sample below judges whether it is readable.
      if (mResponse.getMediaType() != null
          && !(mResponse.getMediaType().getType().startsWith("application")
          || mResponse.getMediaType().getType().startsWith("text")
          || mResponse.getHeaderString("Content-Type").startsWith("application")
          || mResponse.getHeaderString("Content-Type").startsWith("text")))
      {
        return "Content with media type [" + mResponse.getMediaType().toString()
            + "] was received, and will not be displayed as it is likely binary.";
      }

      responseString = mResponse.readEntity(String.class);

      if (FlexCommonUtils.isNotEmpty(responseString))
      {
        // Only the first 100 characters are sampled, to judge whether the content is readable.
        String firstHundred = responseString.substring(0, Math.min(responseString.length(), 100));
        int bad = 0;

        for (char c : firstHundred.toCharArray())
        {
          // Characters above 128, and controls below 20 other than LF and CR, count as bad. The
          // cut-off values are decimal, so tab (9) also counts as bad.
          if ((c > 128) || ((c < 20) && (c != 10) && (c != 13)))
          {
            bad++;
          }
        }

        // The threshold is 10% of the sample and at least 1. For example, 10 bad characters out of
        // 100, or 1 out of 5, marks the content as unreadable.
        if (bad >= Math.max(firstHundred.length() / 10, 1))
        {
          return "Content with media type [" + mResponse.getMediaType()
              + "] was received, but it appears" + " that the value is not human readable.";
        }
      }

      // Re-encode the string as US-ASCII and strip control characters other than LF and CR before
      // returning it.
      return new String(USASCII.encode(responseString).array()).replaceAll("[\\x00-\\x09\\x0B\\x0C\\x0E-\\x1F\\x7F]",
          "");
    }

    return null;
  }

  /**
   * Writes the response as content into a file.
   * 
   * @param pDestinationFile
   *          the file to write the content to
   * 
   * @throws FlexCheckedException
   *           Thrown if the destination file could not have the contents written to it, or reason
   *           not specified.
   */
  public void writeFileContent(File pDestinationFile) throws FlexCheckedException
  {
    // This consumes the entity, so the response cannot be read later as a String.
    InputStream is = getResponseObject(InputStream.class);

    FlexFileUtils.ensureDirectory(pDestinationFile.getParentFile());

    FlexFileUtils.writeInputStreamToFile(pDestinationFile, is);
  }

  /**
   * Gets the filename specified in the Content-Disposition header of the response.
   * 
   * @param pFallbackName
   *          the filename to use if the content disposition header is not found or not parseable
   * @return the filename from the content disposition header, or the fallback (default) value
   */
  public String getContentDispositionFileName(String pFallbackName)
  {
    String methodName = "getContentDispositionFileName";
    LOG.logFineEntering(methodName, pFallbackName);

    String filename = null;
    String contentdisp = mResponse.getHeaderString("Content-Disposition");
    LOG.logFinest(methodName, "Content-Disposition is {0}", contentdisp);

    if (FlexCommonUtils.isNotEmpty(contentdisp))
    {
      if (contentdisp.contains("filename="))
      {
        // Takes everything after "filename=" up to the next parameter, and removes all double
        // quotes.
        filename = contentdisp.substring(contentdisp.indexOf("filename=")
            + "filename=".length()).split(";")[0];
        filename = filename.replace("\"", "");
      }
    }

    // The fallback is also used when the header has a filename= with an empty value.
    if (FlexCommonUtils.isEmpty(filename))
    {
      LOG.logWarning(methodName,
          "Could not find file name from content disposition. Using fallback filename {0}",
          pFallbackName);
      filename = pFallbackName;
    }

    LOG.logFineExiting(methodName, filename);
    return filename;
  }

  /**
   * Get all the headers returned in the call.
   * 
   * @return all the headers returned in the call
   */
  public MultivaluedMap<String, Object> getHeaders()
  {
    return mResponse.getHeaders();
  }

  /**
   * Gets the value for the header specified
   * 
   * @param pHeaderName
   *          the header to get the value for
   * @return the values in the header, or null
   */
  public Object getHeader(String pHeaderName)
  {
    return mResponse.getHeaderString(pHeaderName);
  }

  /**
   * A displayable String for this object
   */
  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "-" + mResponseCode;
  }
}
