/*
 * JUnit ExternalResource that runs a JDK HttpServer for REST client tests: before starts it, url
 * gives its base address and after stops it. Every path is routed to handle, which reads the body
 * and query, picks the answer and status, adds the requested headers and writes the response.
 */
package jaltenix.ff.common.core.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Test server on 127.0.0.1, a class rule, that answers from the request. By default the answer is
 * JSON with the method, path, query, lower-cased headers and body. Query parameters steer it:
 * status, delay (ms), type (echo the raw body with this content type, or with none when empty), filename, cookie
 * (name=value), location and allow. The path /login answers a form post with an access_token
 * unless the password is wrong.
 */
class EchoServer extends ExternalResource {

    static final String PASSWORD = "secret";

    private HttpServer mServer;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back from the bound
        // address.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a delayed request does not hold up
        // the others.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    @Override
    protected void after() {
        // stop(0) closes the server at once without waiting for open exchanges.
        mServer.stop(0);
    }

    String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Splits form-encoded text into decoded pairs. A pair without = maps to the empty string, and
     * a repeated key joins its values with commas: a=1&a=2&b gives a=1,2 and b empty. Null or
     * empty input gives an empty map.
     */
    static Map<String, String> parse(String pEncoded) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (pEncoded != null && !pEncoded.isEmpty()) {
            for (String pair : pEncoded.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
                map.merge(URLDecoder.decode(kv[0], "UTF-8"), value, (a, b) -> a + "," + b);
            }
        }
        return map;
    }

    private void handle(HttpExchange pExchange) throws java.io.IOException {
        try {
            InputStream in = pExchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The request body is read in full before answering, even when the answer does not use
            // it.
            in.transferTo(body);
            Map<String, String> query = parse(pExchange.getRequestURI().getRawQuery());
            // A non-numeric status or delay throws here, and the catch then answers 599.
            int status = Integer.parseInt(query.getOrDefault("status", "200"));
            if (query.containsKey("delay")) {
                Thread.sleep(Long.parseLong(query.get("delay")));
            }

            byte[] answer;
            String type = query.getOrDefault("type", "application/json");
            // type takes priority over /login and the JSON echo; its value, even when empty, only
            // decides the Content-Type header.
            if (query.containsKey("type")) {
                answer = body.toByteArray();
            } else if (pExchange.getRequestURI().getPath().equals("/login")) {
                Map<String, String> form = parse(body.toString("UTF-8"));
                // The status from the query is kept only for the right password, and otherwise
                // becomes 401; the token body is sent in both cases.
                status = PASSWORD.equals(form.get("password")) ? status : 401;
                answer = new JSONObject().put("access_token", "token-of-" + form.get("username"))
                        .put("token_type", form.get("grant_type")).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject headers = new JSONObject();
                for (Map.Entry<String, List<String>> header : pExchange.getRequestHeaders().entrySet()) {
                    // Header names are lower-cased and a header's several values are joined with
                    // commas.
                    headers.put(header.getKey().toLowerCase(), String.join(",", header.getValue()));
                }
                answer = new JSONObject().put("method", pExchange.getRequestMethod())
                        .put("path", pExchange.getRequestURI().getPath()).put("query", new JSONObject(query))
                        .put("headers", headers).put("body", body.toString("UTF-8"))
                        .toString().getBytes(StandardCharsets.UTF_8);
            }

            if (!type.isEmpty()) {
                pExchange.getResponseHeaders().add("Content-Type", type);
            }
            if (query.containsKey("filename")) {
                pExchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + query.get("filename") + "\"");
            }
            if (query.containsKey("cookie")) {
                pExchange.getResponseHeaders().add("Set-Cookie", query.get("cookie"));
            }
            if (query.containsKey("location")) {
                pExchange.getResponseHeaders().add("Location", query.get("location"));
            }
            if (query.containsKey("allow")) {
                pExchange.getResponseHeaders().add("Allow", query.get("allow"));
            }
            boolean head = "HEAD".equals(pExchange.getRequestMethod());
            // For HEAD, -1 declares that no body follows, so none is written; the stream is still
            // closed to finish the exchange.
            pExchange.sendResponseHeaders(status, head ? -1 : answer.length);
            OutputStream out = pExchange.getResponseBody();
            if (!head) {
                out.write(answer);
            }
            out.close();
        } catch (Exception e) {
            // 599 tells the test the handler failed; the exchange is then closed without a body.
            pExchange.sendResponseHeaders(599, -1);
            pExchange.close();
        }
    }
}
