/*
 * Runs FlexRESTClient end to end against a shared EchoServer. By default the server answers with
 * JSON that echoes the request's method, path, query, headers and body. Query parameters such as
 * status, delay or allow change its reply. The tests cover query and header building, basic and
 * bearer authentication, each HTTP verb, PATCH sent through a method-override header, and status
 * validation with override codes. They also cover refused connections, read timeouts chosen by URL
 * pattern in the shared FlexRESTSettings, and multipart form bodies.
 */
package jaltenix.ff.common.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRestException;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.ProcessingException;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlexRESTClientTest
{
    @ClassRule
    public static EchoServer sServer = new EchoServer();

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The base URL ends with "/" and paths such as "/items/" start with one, yet the echoed path
     * is expected to be "/items", with no doubled or trailing slash.
     */
    private static FlexRESTClient client(String pPath)
    {
        return new FlexRESTClient(sServer.url() + "/", pPath);
    }

    /**
     * The status is checked before parsing, so a failed request shows up as a status mismatch
     * rather than as a JSON parse error.
     */
    private static JSONObject json(FlexRESTClientResponse pResponse)
    {
        assertEquals(200, pResponse.getResponseCode());
        return new JSONObject(pResponse.getResponseString());
    }

    @Test
    public void getWithQueryHeadersCookieAndBasicAuth() throws Exception
    {
        Map<String, Object> query = new HashMap<String, Object>();
        // The value contains braces, and the echo must show them literally rather than treating
        // them as a URI template placeholder.
        query.put("a", "{1}");
        // The string form may start with "?" and separate pairs with "&amp;"; both are accepted
        // here and add x=1 and y=2 next to a from the map.
        FlexRESTClient client = client("/items/").queryparameters(query).queryparameters("?x=1&amp;y=2")
            .addHeader("X-Test", "h1").cookie("c", "v").basicauth("user", "pw");

        JSONObject answer = json(client.get());
        assertEquals("GET", answer.getString("method"));
        assertEquals("/items", answer.getString("path"));
        assertEquals("{1}", answer.getJSONObject("query").getString("a"));
        assertEquals("1", answer.getJSONObject("query").getString("x"));
        assertEquals("2", answer.getJSONObject("query").getString("y"));
        JSONObject headers = answer.getJSONObject("headers");
        // The echo reports header names in lower case, so X-Test is looked up as x-test.
        assertEquals("h1", headers.getString("x-test"));
        assertTrue(headers.getString("cookie"), headers.getString("cookie").contains("c=v"));
        // The expected value is "Basic " followed by the base64 encoding of "user:pw".
        assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes()), headers.getString("authorization"));

        try
        {
            // A client has already sent its one request, so a second get on the same instance
            // throws FlexCheckedException.
            client.get();
            fail("one request per client");
        }
        catch (FlexCheckedException expected)
        {
        }

        try
        {
            // A pair without "=" is rejected by queryparameters itself with a RuntimeException,
            // before any request is sent.
            client("/x").queryparameters("a=1&b");
            fail("b has no value");
        }
        catch (RuntimeException expected)
        {
        }
    }

    @Test
    public void bodiesOfPostPutAndPatch() throws Exception
    {
        JSONObject post = json(client("/p").post("{\"k\":1}"));
        assertEquals("POST", post.getString("method"));
        assertEquals("{\"k\":1}", post.getString("body"));
        // A String body passed without a type is sent as application/json; startsWith allows for a
        // charset suffix.
        assertTrue(post.getJSONObject("headers").getString("content-type").startsWith("application/json"));

        JSONObject put = json(client("/p").put("{\"k\":2}"));
        assertEquals("PUT", put.getString("method"));
        assertEquals("{\"k\":2}", put.getString("body"));

        JSONObject patch = json(client("/p").patch("{\"k\":3}"));
        assertEquals("PATCH", patch.getString("method"));
        assertEquals("{\"k\":3}", patch.getString("body"));

        FlexRESTClient override = client("/p");
        // With the override on, patch goes out as a POST that carries X-HTTP-Method-Override:
        // PATCH, and the body is unchanged.
        override.setUseHttpMethodOverrideForPatch(true);
        JSONObject overridden = json(override.patch("{\"k\":4}"));
        assertEquals("POST", overridden.getString("method"));
        assertEquals("PATCH", overridden.getJSONObject("headers").getString("x-http-method-override"));
        assertEquals("{\"k\":4}", overridden.getString("body"));
    }

    @Test
    public void deleteHeadOptionsAndBearerToken() throws Exception
    {
        JSONObject delete = json(client("/d").bearerToken("tok").delete());
        assertEquals("DELETE", delete.getString("method"));
        assertEquals("Bearer tok", delete.getJSONObject("headers").getString("authorization"));

        // status=204 makes the server reply with no content, but the status code is still read
        // from the HEAD response.
        FlexRESTClientResponse head = client("/h").queryparameters("status=204").head();
        assertEquals(204, head.getResponseCode());

        FlexRESTClientResponse options = client("/o").queryparameters("allow=GET,OPTIONS").options();
        // The server's Allow header "GET,OPTIONS" comes back from getAllowedOptions as "[GET,
        // OPTIONS]".
        assertEquals("[GET, OPTIONS]", options.getAllowedOptions());
    }

    @Test
    public void validatedErrorStatusesThrow() throws Exception
    {
        // Each pair holds a status code and the message FlexRestException must carry for it once
        // validation is on.
        String[][] cases = {{"401", "Invalid credentials."}, {"403", "Forbidden (403), check API Permissions."},
            {"404", "Invalid URL."}, {"500", "Internal Server Error"}};
        for (String[] c : cases)
        {
            try
            {
                client("/e").queryparameters("status=" + c[0]).setValidateResponse(true).get();
                fail(c[0]);
            }
            catch (FlexRestException expected)
            {
                assertEquals(c[1], expected.getMessage());
                assertEquals(Integer.parseInt(c[0]), expected.getHttpResponse().getStatusCode());
            }
        }

        // A code listed with addOverrideCode counts as success, so a validated 404 returns a
        // response here; without validation, the next line shows that 404 is returned as well.
        assertEquals(404, client("/e").queryparameters("status=404").setValidateResponse(true)
            .addOverrideCode(404).get().getResponseCode());
        assertEquals(404, client("/e").queryparameters("status=404").get().getResponseCode());

        try
        {
            // Listing 200 as an override code flips its verdict, so the server's default 200 reply
            // now throws.
            client("/e").setValidateResponse(true).addOverrideCode(200).get();
            fail("200 was overridden as a failure");
        }
        catch (FlexRestException expected)
        {
        }
    }

    @Test
    public void refusedConnectionAndTimeoutByUrlPattern() throws Exception
    {
        // Port 0 makes the system pick a free port; closing the socket at once leaves nothing
        // listening there, so the connection is refused and raises ProcessingException.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        try
        {
            new FlexRESTClient("http://127.0.0.1:" + port).get();
            fail("nothing listens");
        }
        catch (ProcessingException expected)
        {
        }

        FlexRESTSettings settings = FlexRESTSettings.singleton();
        // Each line maps a URL regex to a timeout in milliseconds. The "#" comment, the broken
        // pattern "[bad" and the non-numeric value are skipped without error, so /slow gets 300
        // and everything else gets 30000.
        settings.setReadTimeoutConfig("# comment\n[bad=1\n/slow=300\nslow=notanumber\n.*=30000");
        try
        {
            // The /fast URL matches only ".*", so its timeout is 30000 ms.
            assertEquals(Integer.valueOf(300), settings.getReadTimeout(sServer.url() + "/slow"));
            assertEquals(Integer.valueOf(30000), settings.getReadTimeout(sServer.url() + "/fast"));
            // delay=600 makes the server wait 600 ms before answering, well within 30000 ms.
            assertEquals(200, client("/fast").queryparameters("delay=600").get().getResponseCode());
            try
            {
                // A 3000 ms delay exceeds the 300 ms read timeout for /slow, so the read fails
                // with ProcessingException.
                client("/slow").queryparameters("delay=3000").get();
                fail("read timed out");
            }
            catch (ProcessingException expected)
            {
            }
            // setReadTimeout on the client replaces the pattern's 300 ms, so the same 600 ms delay
            // now succeeds.
            assertEquals(200, client("/slow").setReadTimeout(5000).queryparameters("delay=600").get().getResponseCode());
        }
        finally
        {
            // FlexRESTSettings is a singleton shared by every test in the JVM, so the default
            // pattern is restored even when an assertion above fails.
            settings.setReadTimeoutConfig(".*=30000");
        }
    }

    @Test
    public void multipartFormData() throws Exception
    {
        // The unknown extension makes the file part fall back to application/octet-stream, which
        // the assertions below expect.
        File file = mFolder.newFile("upload.nosuchext");
        FlexFileUtils.write(file, Arrays.asList("file content"));
        Map<String, Object> form = new LinkedHashMap<String, Object>();
        form.put("file", file);
        form.put("field", "value");
        // An InputStream part has no file name of its own, so the form key "stream" is used as its
        // filename.
        form.put("stream", new ByteArrayInputStream("streamed".getBytes()));

        JSONObject answer = json(client("/upload").post(FlexRESTClient.createFormData(form)));
        String body = answer.getString("body");
        assertTrue(answer.getJSONObject("headers").getString("content-type").startsWith("multipart/form-data"));
        assertTrue(body, body.contains("application/octet-stream\r\nContent-Disposition: form-data; filename=\"upload.nosuchext\"; name=\"file\"\r\n\r\nfile content"));
        assertTrue(body, body.contains("name=\"field\"\r\n\r\nvalue"));
        assertTrue(body, body.contains("application/octet-stream\r\nContent-Disposition: form-data; filename=\"stream\"; name=\"stream\"\r\n\r\nstreamed"));
    }
}
