/*
 * Tests FlexRESTClientResponse against an EchoServer started once for the whole class. The tests
 * read a body as a string or as a typed object, save a binary download under the file name the
 * server supplies, and read the status, cookies, headers and Location. Each request builds a fresh
 * FlexRESTClient from sServer.url() and a path. Its query string tells the echo server what
 * content type, file name, status, cookie or location to answer with.
 */
package jaltenix.ff.common.core.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlexRESTClientResponseTest
{
    /**
     * The values 200 and 255 lie outside ASCII, so comparing the bytes after a round trip through
     * a file shows that nothing was decoded as text.
     */
    private static final byte[] BINARY = {0, 1, 2, 3, 4, 5, 6, 7, (byte) 200, (byte) 255, 'a'};

    @ClassRule
    public static EchoServer sServer = new EchoServer();

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * pQuery is appended directly after "type=application/octet-stream", so it must be empty or
     * begin with "&".
     */
    private static FlexRESTClientResponse postBinary(String pQuery) throws Exception
    {
        return new FlexRESTClient(sServer.url(), "/file").queryparameters("type=application/octet-stream" + pQuery)
            .post(Entity.entity(BINARY, MediaType.APPLICATION_OCTET_STREAM_TYPE));
    }

    @Test
    public void bodyAsStringOrObjectOnce() throws Exception
    {
        FlexRESTClientResponse response = new FlexRESTClient(sServer.url(), "/json").get();
        String body = response.getResponseString();
        assertTrue(body, body.startsWith("{") && body.contains("\"method\":\"GET\""));
        // After the body has been read as a String, the same instance comes back for String.class,
        // but asking for any other type throws FlexCheckedException.
        assertSame(body, response.getResponseObject(String.class));
        try
        {
            response.getResponseObject(Integer.class);
            fail("already read as a String");
        }
        catch (FlexCheckedException expected)
        {
        }

        // An octet-stream body is not returned as its bytes; the string it yields ends with a note
        // that the value is not human readable.
        assertTrue(postBinary("").getResponseString().endsWith("that the value is not human readable."));
        // "type=" with no value makes the server send no content type, and the text still comes
        // back unchanged.
        assertEquals("plain text", new FlexRESTClient(sServer.url(), "/untyped").queryparameters("type=")
            .post(Entity.text("plain text")).getResponseString());
    }

    @Test
    public void downloadUnderTheServersFileName() throws Exception
    {
        FlexRESTClientResponse response = postBinary("&filename=report.bin");
        String name = response.getContentDispositionFileName("fallback.bin");
        assertEquals("report.bin", name);
        // The "downloads" folder does not exist yet in the fresh temporary folder, so
        // writeFileContent has to create missing parent folders for this read to succeed.
        File file = new File(mFolder.getRoot(), "downloads/" + name);
        response.writeFileContent(file);
        assertArrayEquals(BINARY, FlexFileUtils.readBytesFromFile(file));

        // With no filename parameter the server names no file, so the given fallback is returned.
        assertEquals("fallback.bin", postBinary("").getContentDispositionFileName("fallback.bin"));
    }

    @Test
    public void cookiesHeadersAndLocation() throws Exception
    {
        // "sid%3Dabc" is the URL-encoded form of "sid=abc", so the server sets a cookie sid with
        // the value abc, and the location is an absolute URL on the same server.
        FlexRESTClientResponse response = new FlexRESTClient(sServer.url(), "/created")
            .queryparameters("status=201&cookie=sid%3Dabc&location=" + sServer.url() + "/items/7").get();
        assertEquals(201, response.getResponseCode());
        assertEquals("abc", response.getCookies().get("sid"));
        assertEquals("application/json", response.getHeader("Content-Type"));
        assertEquals(sServer.url() + "/items/7", response.getLocation());
    }
}
