/*
 * Exercises the asynchronous HTTP client against a local server. It covers GET with a SAX handler,
 * POST, PUT and DELETE with JSON and plain handlers, an unreachable host, and an HTTPS host with a
 * self-signed certificate. Each request's handler writes one line into an atomic reference, naming
 * the callback that ran, the status and the parts of interest. The test runs the main looper until
 * that reference is set and compares the line with the expected text. The reference is reset to
 * null before every further request, since the wait ends on the first non-null value.
 */
package tv.belsario.utils.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpTest {

    /**
     * Holds the generated key store for the HTTPS test, and JUnit removes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;

    /** A TV-like server: DIAL app XML under /apps/, an echo of the request at /echo, and errors. */
    private static void serve(HttpExchange ex) throws Exception {
        // The whole request body is read before routing, so the echo and list replies can include
        // it.
        String path = ex.getRequestURI().getPath();
        InputStream in = ex.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        if (path.equals("/apps/Netflix")) {
            reply = "<?xml version=\"1.0\"?><service xmlns=\"urn:dial-multiscreen-org:schemas:dial\">"
                    + "<name>Netflix</name><state>running</state><link rel=\"run\" href=\"run\"/></service>";
        } else if (path.equals("/apps/Broken")) {
            // The XML is cut off mid-element, so a parser fails on it even though the status is
            // 200.
            reply = "<service><name>Broken";
        } else if (path.equals("/echo")) {
            // String.valueOf turns a missing query or header into the text "null" instead of
            // dropping the key, so every echo has all five fields.
            reply = new JSONObject().put("method", ex.getRequestMethod())
                    .put("query", String.valueOf(ex.getRequestURI().getRawQuery()))
                    .put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")))
                    .put("auth", String.valueOf(ex.getRequestHeaders().getFirst("AUTH")))
                    .put("body", body).toString();
        } else if (path.equals("/list")) {
            // A JSON array reply, used to reach the array variant of the JSON handler.
            reply = new JSONArray().put(ex.getRequestMethod()).put(body).toString();
        } else if (path.equals("/denied")) {
            status = 403;
            reply = "{\"STATUS\":{\"RESULT\":\"BLOCKED\"}}";
        } else {
            status = 404;
            // The method and path in the body show which request reached the fallback, for example
            // "no DELETE /apps/Netflix/run".
            reply = "no " + ex.getRequestMethod() + " " + path;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // Every reply, error or not, carries this header, which the plain handler lines report.
        ex.getResponseHeaders().add("Application-URL", "http://127.0.0.1/apps/");
        // The exact body length is declared up front, and no reply here is empty.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void start() throws IOException {
        // Port 0 asks for any free port, and the URL base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", AsyncHttpTest::serveQuietly);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * HttpHandler may only throw IOException, so this wrapper catches everything from serve and
     * closes the exchange instead.
     */
    private static void serveQuietly(HttpExchange ex) {
        try {
            serve(ex);
        } catch (Exception e) {
            ex.close();
        }
    }

    @After
    public void stop() {
        // A test that stops the server itself also sets the field to null, leaving nothing to stop
        // here.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the main looper until the handler has answered, for at most 10 seconds. */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // The looper is idled before the deadline check, so at least one pass runs. A reference
        // still holding an earlier answer returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            Thread.sleep(5);
        }
        return answer.get();
    }

    /** Reads a DIAL app description up to its state, then stops the parse. */
    static class DialState extends DefaultHandler {
        /**
         * Local names in start order. The Netflix reply gives [service, name, state], since
         * parsing stops before link.
         */
        final List<String> elements = new ArrayList<>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            elements.add(localName);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals("state")) {
                // Ending the parse at state keeps later elements out of the list. The first test
                // expects the client to report this as success, not as a SAX failure.
                throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
            }
        }
    }

    /**
     * Success lines read "ok", the status and the element names. Failure lines read "fail", the
     * status and the error's simple class name, for example "fail 404 IOException".
     */
    private static AsyncXMLHttpResponseHandler<DialState> xml(final DialState state, final AtomicReference<String> answer) {
        return new AsyncXMLHttpResponseHandler<DialState>(state) {
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                answer.set("ok " + statusCode + " " + state.elements);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error) {
                answer.set("fail " + statusCode + " " + error.getClass().getSimpleName());
            }
        };
    }

    /** Records which variant the JSON handler called, with what. */
    private static AsyncJSONHttpResponseHandler json(final AtomicReference<String> answer) {
        // Each override writes a prefix naming its variant, so an assertion shows whether the
        // reply was taken as an object, an array or text, and on which path.
        return new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer.set("object " + statusCode + " " + response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                answer.set("array " + statusCode + " " + response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                answer.set("text " + statusCode + " " + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                answer.set("failed object " + statusCode + " " + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray response) {
                answer.set("failed array " + statusCode + " " + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                answer.set("failed text " + statusCode + " " + response);
            }
        };
    }

    /** Records status, headers and body of the plain handler. */
    private static AsyncHttpResponseHandler raw(final AtomicReference<String> answer) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                answer.set("ok " + statusCode + " " + find(headers) + " " + new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A null body prints as null, as in the unreachable case "fail 0 - null".
                answer.set("fail " + statusCode + " " + find(headers) + " "
                        + (body == null ? null : new String(body, StandardCharsets.UTF_8)));
            }
        };
    }

    /**
     * Matches the header name without regard to case and returns "-" when no header has it, which
     * is what the failed connection shows.
     */
    private static String find(Header[] headers) {
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase("Application-URL")) {
                return h.getValue();
            }
        }
        return "-";
    }

    @Test
    public void getRunsTheSaxHandlerOverTheBodyAndFailsOnAnErrorStatusOrBadXml() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // The handler stops at state, so the link element is never recorded.
        AsyncHttp.getInstance().get(base + "/apps/Netflix", xml(new DialState(), answer));
        assertEquals("ok 200 [service, name, state]", await(answer));

        answer.set(null);
        // The fast variant against a missing app: the 404 reaches the XML handler as an
        // IOException failure.
        AsyncHttp.getInstance().getFast(base + "/apps/Missing", xml(new DialState(), answer));
        assertEquals("fail 404 IOException", await(answer));

        answer.set(null);
        // A 200 reply with truncated XML still fails with a SAX exception class, so the status
        // alone does not decide success.
        AsyncHttp.getInstance().get(base + "/apps/Broken", xml(new DialState(), answer));
        assertTrue(await(answer), answer.get().startsWith("fail 200 SAX"));

        answer.set(null);
        Map<String, String> accept = new LinkedHashMap<>();
        accept.put("Accept", "image/*");
        // The overload taking a header map, used with the plain handler, returns the raw XML body
        // and the Application-URL header.
        AsyncHttp.getInstance().get(base + "/apps/Netflix", accept, raw(answer));
        assertTrue(await(answer), answer.get().startsWith("ok 200 http://127.0.0.1/apps/ <?xml"));
    }

    @Test
    public void postAndPutSendTheirBodiesAndTheJsonHandlerPicksTheVariantOfTheReply() throws Exception {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("AUTH", "key-1");
        AtomicReference<String> answer = new AtomicReference<>();
        // The echo shows the method, the AUTH header from the map and a JSON content type. The
        // text after the "object 200 " prefix is parsed back to read them.
        AsyncHttp.getInstance().postJSON(base + "/echo", headers, new JSONObject().put("id", 7), json(answer));
        JSONObject echo = new JSONObject(await(answer).substring("object 200 ".length()));
        assertEquals("POST", echo.getString("method"));
        assertEquals("key-1", echo.getString("auth"));
        assertTrue(echo.getString("type").startsWith("application/json"));
        assertEquals(7, new JSONObject(echo.getString("body")).getInt("id"));

        answer.set(null);
        // With null headers the PUT still goes out. The /list reply is an array, so the array
        // variant gets the method and the sent body, escaped inside the array.
        AsyncHttp.getInstance().putJSON(base + "/list", null, new JSONObject().put("VALUE", 1), json(answer), false);
        assertEquals("array 200 [\"PUT\",\"{\\\"VALUE\\\":1}\"]", await(answer));

        answer.set(null);
        // A 403 with a JSON object body reaches the object failure variant, which still receives
        // the parsed body.
        AsyncHttp.getInstance().putJSON(base + "/denied", headers, new JSONObject(), json(answer), false);
        assertEquals("failed object 403 {\"STATUS\":{\"RESULT\":\"BLOCKED\"}}", await(answer));

        answer.set(null);
        // A 404 with a plain text body falls through to the text failure variant.
        AsyncHttp.getInstance().get(base + "/nothing", null, json(answer), false);
        assertEquals("failed text 404 no GET /nothing", await(answer));

        // Insertion order is kept, so the encoded form is predictable: the space in "abc 1"
        // becomes +, giving "v=abc+1&vzb=y".
        Map<String, String> params = new LinkedHashMap<>();
        params.put("v", "abc 1");
        params.put("vzb", "y");
        answer.set(null);
        // postText sends the encoded parameters as the body with a text/plain content type.
        AsyncHttp.getInstance().postText(base + "/echo", params, json(answer));
        echo = new JSONObject(await(answer).substring("object 200 ".length()));
        assertEquals("v=abc+1&vzb=y", echo.getString("body"));
        assertTrue(echo.getString("type").startsWith("text/plain"));

        answer.set(null);
        // post with the same parameters puts them in the query string and sends an empty body.
        AsyncHttp.getInstance().post(base + "/echo", params, json(answer));
        echo = new JSONObject(await(answer).substring("object 200 ".length()));
        assertEquals("v=abc+1&vzb=y", echo.getString("query"));
        assertEquals("", echo.getString("body"));

        answer.set(null);
        // put without a body or headers still reaches the echo as PUT.
        AsyncHttp.getInstance().put(base + "/echo", json(answer));
        assertTrue(await(answer).contains("\"method\":\"PUT\""));
    }

    @Test
    public void deleteAndUnreachableServersReportStatusHeadersAndBody() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // A DELETE on a path the server does not serve returns 404. The plain failure callback
        // still gets the header and the fallback body.
        AsyncHttp.getInstance().delete(base + "/apps/Netflix/run", raw(answer));
        assertEquals("fail 404 http://127.0.0.1/apps/ no DELETE /apps/Netflix/run", await(answer));

        answer.set(null);
        AsyncHttp.getInstance().delete(base + "/echo", raw(answer));
        assertTrue(await(answer), answer.get().contains("\"method\":\"DELETE\""));

        // With the server stopped and the field cleared for teardown, the XML post cannot connect.
        // The result is status 0, no Application-URL header and a null body.
        server.stop(0);
        server = null;
        answer.set(null);
        AsyncHttp.getInstance().postXML(base + "/echo", null, "<envelope/>", raw(answer));
        assertEquals("fail 0 - null", await(answer));
    }

    @Test
    public void theTrailingTrueAcceptsATvsSelfSignedCertificate() throws Exception {
        File keys = new File(tmp.getRoot(), "tv.p12");
        // keytool from the running JDK writes a two-day self-signed RSA key pair for CN=tv into a
        // PKCS12 store in the temporary folder.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=tv",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // The merged output is drained before waiting, so the process cannot block on a full pipe.
        // Exit code 0 shows the store was written.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are passed, so the server presents the generated certificate and sets
        // no trust managers of its own.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer tv = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tv.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tv.createContext("/", AsyncHttpTest::serveQuietly);
        tv.start();
        try {
            String url = "https://127.0.0.1:" + tv.getAddress().getPort() + "/echo";
            AtomicReference<String> answer = new AtomicReference<>();
            // With the trailing true, the request succeeds against this certificate and gives an
            // object reply with status 200.
            AsyncHttp.getInstance().get(url, new LinkedHashMap<String, String>(), json(answer), true);
            assertTrue(await(answer), answer.get().startsWith("object 200 "));

            answer.set(null);
            // The same request without the flag fails before any reply, giving status 0 and a null
            // body on the object failure path.
            AsyncHttp.getInstance().get(url, json(answer));
            assertEquals("failed object 0 null", await(answer));
        } finally {
            // The HTTPS server belongs to this test alone, so it is stopped here, not in the
            // teardown.
            tv.stop(0);
        }
    }
}
