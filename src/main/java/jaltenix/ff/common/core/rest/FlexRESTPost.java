package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRestException;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;

/**
 * A wrapper class to perform a REST Post()
 *
 */
public class FlexRESTPost extends FlexRESTClient
{
  private Form mForm;

  /**
   * Constructor
   * 
   * @param pURL
   *          the base URL of the REST server - scheme, hostname and port
   */
  public FlexRESTPost(String pURL)
  {
    url(pURL);
  }

  /**
   * Constructor
   * 
   * @param pURL
   *          the base URL of the REST server - scheme, hostname and port
   * @param pPath
   *          the base path of the REST server
   */
  public FlexRESTPost(String pURL, String pPath)
  {
    url(pURL);
    path(pPath);
  }

  public FlexRESTPost addFormParameter(String pName, String pValue)
  {
    if (mForm == null)
    {
      // The form is created lazily. Repeated names add more values and do not replace earlier
      // ones.
      mForm = new Form(pName, pValue);
    }
    else
    {
      mForm.param(pName, pValue);
    }

    return this;
  }

  /**
   * Executes the post
   * @return the client returned from the REST call
   * @throws FlexRestException
   *           Thrown if there is an error during REST processing
   * @throws FlexCheckedException
   *           Thrown if there is an error connecting to the REST server
   */
  public FlexRESTClientResponse execute() throws FlexRestException, FlexCheckedException
  {
    // With no parameters added, mForm is still null when it is handed to Entity.form.
    return super.post(Entity.form(mForm));
  }
}
