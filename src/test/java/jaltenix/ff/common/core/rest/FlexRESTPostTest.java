/*
 * Sends a URL-encoded form post through FlexRESTPost and a password login through FlexRESTLogin to
 * a shared EchoServer. It checks what the server receives and that a wrong password ends in
 * FlexRestException with status 401.
 */
package jaltenix.ff.common.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.exceptions.FlexRestException;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;

public class FlexRESTPostTest
{
    @ClassRule
    public static EchoServer sServer = new EchoServer();

    @Test
    public void formFieldsReachTheServer() throws Exception
    {
        // The path is given without a leading slash, yet the server sees "/form".
        FlexRESTPost post = new FlexRESTPost(sServer.url(), "form");
        // Repeating key a keeps both values, which EchoServer.parse joins as "1,2 3"; the space
        // and the "&" must be encoded so they arrive as data and do not act as separators.
        post.addFormParameter("a", "1").addFormParameter("a", "2 3").addFormParameter("b", "&");

        JSONObject answer = new JSONObject(post.execute().getResponseString());
        assertEquals("POST", answer.getString("method"));
        assertEquals("/form", answer.getString("path"));
        assertEquals("application/x-www-form-urlencoded", answer.getJSONObject("headers").getString("content-type"));
        assertEquals("{\"a\":\"1,2 3\",\"b\":\"&\"}", new JSONObject(EchoServer.parse(answer.getString("body"))).toString());
    }

    @Test
    public void loginReturnsTheAccessToken() throws Exception
    {
        // The base URL and path may be given separately or, as below, as one URL; on success login
        // returns the token the server issues for the user.
        String token = new FlexRESTLogin(sServer.url(), "/login").username("ann").password(EchoServer.PASSWORD)
            .grant_type("password").login();
        assertEquals("token-of-ann", token);

        try
        {
            new FlexRESTLogin(sServer.url() + "/login").username("ann").password("wrong").grant_type("password").login();
            fail("wrong password");
        }
        catch (FlexRestException expected)
        {
            // The rejected login keeps the HTTP response, so its 401 status can be read from the
            // exception.
            assertEquals(401, expected.getHttpResponse().getStatusCode());
        }
    }
}
