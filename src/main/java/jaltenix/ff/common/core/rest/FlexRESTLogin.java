package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRestException;
import jaltenix.ff.common.core.utils.FlexJsonUtils;

import org.json.JSONObject;

/**
 * A REST Post call that sets up the variables necessary to login to a REST Java server to get a
 * token for a session
 */
public class FlexRESTLogin extends FlexRESTPost
{
  /**
   * Constructor
   * 
   * @param pURL
   *          the base URL of the REST server - scheme, hostname and port
   */
  public FlexRESTLogin(String pURL)
  {
    super(pURL);
    // Login responses are validated because the token is read from the body.
    setValidateResponse(true);
  }

  /**
   * Constructor
   * 
   * @param pURL
   *          the base URL of the REST server - scheme, hostname and port
   * @param pPath
   *          the base path of the REST server
   */
  public FlexRESTLogin(String pURL, String pPath)
  {
    super(pURL, pPath);
    setValidateResponse(true);
  }

  /**
   * Add a property to the POST form for the username.
   * <p>
   * This will add <code>username</code> to the POST form
   * 
   * @param pUserName
   *          the user name to set
   * @return the POST object for chaining
   */
  public FlexRESTLogin username(String pUserName)
  {
    return (FlexRESTLogin) addFormParameter("username", pUserName);
  }

  /**
   * Add a property to the POST form for the password for the user login.
   * <p>
   * This will add <code>password</code> to the POST form
   * 
   * @param pPassword
   *          the user password
   * @return the POST object for chaining
   */
  public FlexRESTLogin password(String pPassword)
  {
    return (FlexRESTLogin) addFormParameter("password", pPassword);
  }

  /**
   * Add a property to the POST form for the grant_type for the user login.
   * <p>
   * This will add <code>grant_type</code> to the POST form
   * 
   * @param pGrantType
   *          the grant type
   * @return the POST object for chaining
   */
  public FlexRESTLogin grant_type(String pGrantType)
  {
    return (FlexRESTLogin) addFormParameter("grant_type", pGrantType);
  }

  /**
   * Post the form variables to the REST service to start a session.
   * 
   * @return the authentication token returned from the REST service
   * @throws FlexRestException
   *           Thrown if there is an error during REST processing
   * @throws FlexCheckedException
   *           Thrown if there is an error connecting to the REST server
   */
  public String login() throws FlexRestException, FlexCheckedException
  {
    // The body must be JSON with an access_token field. Otherwise the JSON library throws an
    // unchecked exception.
    FlexRESTClientResponse clientResponse = super.execute();
    String responseString = clientResponse.getResponseString();
    JSONObject json = FlexJsonUtils.getJSON(responseString);
    return json.getString("access_token");
  }
}
