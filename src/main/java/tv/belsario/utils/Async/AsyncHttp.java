/*
 * Sends HTTP requests through HttpURLConnection. Each public method only fixes the method, body,
 * content type, timeout and certificate flag, then calls send, which runs the whole exchange on an
 * AsyncManager background thread and posts one handler call to the UI thread. A 2xx answer goes to
 * onSuccess; any other status, an I/O or security failure, or a runtime exception goes to
 * onFailure. The only state is the lazily built socket factory for self-signed servers, shared by
 * all calls.
 */
package tv.belsario.utils.Async;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import tv.belsario.utils.Logger;

/**
 * HTTP requests on background threads, answered on the UI thread through an
 * {@link AsyncHttpResponseHandler}. Header maps may be null. The trailing boolean of some methods
 * accepts a self-signed certificate (a TV's own HTTPS server) for that request.
 */
public class AsyncHttp {

    public static final String TAG = "AsyncHttp";
    /**
     * Applied to connecting and, separately, to each read wait, so a whole request can run longer
     * than this.
     */
    public static final int TIMEOUT_MS = 10000;
    public static final int FAST_TIMEOUT_MS = 3000;

    private static final String JSON = "application/json; charset=utf-8";
    private static final AsyncHttp instance = new AsyncHttp();

    /**
     * Socket factory built on the first self-signed request and reused by later ones; guarded by
     * the lock of acceptAnyCertificate.
     */
    private SSLSocketFactory trustAll;

    public static AsyncHttp getInstance() {
        return instance;
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
        send("GET", url, null, null, null, handler, TIMEOUT_MS, false);
    }

    public void get(String url, Map<String, String> headers, AsyncHttpResponseHandler handler) {
        send("GET", url, headers, null, null, handler, TIMEOUT_MS, false);
    }

    public void get(String url, Map<String, String> headers, AsyncHttpResponseHandler handler, boolean acceptSelfSigned) {
        send("GET", url, headers, null, null, handler, TIMEOUT_MS, acceptSelfSigned);
    }

    /** A GET with short timeouts. */
    public void getFast(String url, AsyncHttpResponseHandler handler) {
        send("GET", url, null, null, null, handler, FAST_TIMEOUT_MS, false);
    }

    /** A POST with an empty body; the parameters (may be null) go in the URL's query. */
    public void post(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        String query = encode(params);
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        // A zero-length body rather than null makes send switch on output and open the request
        // stream, which get and delete skip by passing null.
        send("POST", url, null, null, new byte[0], handler, TIMEOUT_MS, false);
    }

    /** A POST whose text/plain body holds the parameters as "k1=v1&k2=v2" (DIAL launch). */
    public void postText(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        String body = encode(params);
        // With no params the body is empty and no Content-Type is set; e.g. {v="1"} sends "v=1" as
        // text/plain.
        send("POST", url, null, body.isEmpty() ? null : "text/plain; charset=utf-8",
                body.getBytes(StandardCharsets.UTF_8), handler, TIMEOUT_MS, false);
    }

    public void postJSON(String url, JSONObject json, AsyncHttpResponseHandler handler) {
        postJSON(url, null, json, handler);
    }

    public void postJSON(String url, Map<String, String> headers, JSONObject json, AsyncHttpResponseHandler handler) {
        // json must not be null: toString runs on the caller's thread, so a null throws here
        // before anything is queued.
        send("POST", url, headers, JSON, json.toString().getBytes(StandardCharsets.UTF_8), handler, TIMEOUT_MS, false);
    }

    public void postXML(String url, Map<String, String> headers, String xml, AsyncHttpResponseHandler handler) {
        send("POST", url, headers, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), handler, TIMEOUT_MS, false);
    }

    /** A PUT with an empty body. */
    public void put(String url, AsyncHttpResponseHandler handler) {
        send("PUT", url, null, null, new byte[0], handler, TIMEOUT_MS, false);
    }

    public void putJSON(String url, Map<String, String> headers, JSONObject json, AsyncHttpResponseHandler handler, boolean acceptSelfSigned) {
        send("PUT", url, headers, JSON, json.toString().getBytes(StandardCharsets.UTF_8), handler, TIMEOUT_MS, acceptSelfSigned);
    }

    public void delete(String url, AsyncHttpResponseHandler handler) {
        send("DELETE", url, null, null, null, handler, TIMEOUT_MS, false);
    }

    private void send(final String method, final String url, final Map<String, String> headers, final String contentType,
                      final byte[] body, final AsyncHttpResponseHandler handler, final int timeoutMs, final boolean acceptSelfSigned) {
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                // These starting values are what onFailure gets when the connection cannot even be
                // opened: status 0, no headers, a null body.
                int status = 0;
                Header[] responseHeaders = new Header[0];
                byte[] responseBody = null;
                Throwable error = null;
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(url).openConnection();
                    // The flag has effect only on https URLs; a plain http connection is not an
                    // HttpsURLConnection and ignores it.
                    if (acceptSelfSigned && c instanceof HttpsURLConnection) {
                        acceptAnyCertificate((HttpsURLConnection) c);
                    }
                    c.setConnectTimeout(timeoutMs);
                    c.setReadTimeout(timeoutMs);
                    // Every request setting must come before the body is written or the response
                    // code is read, since either one starts the request.
                    c.setRequestMethod(method);
                    if (contentType != null) {
                        c.setRequestProperty("Content-Type", contentType);
                    }
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            c.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    if (body != null) {
                        c.setDoOutput(true);
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    // Once the status is known it is kept even if reading headers or body throws
                    // afterwards, so onFailure can get a real code with a null body.
                    status = c.getResponseCode();
                    responseHeaders = headersOf(c);
                    // Error statuses are read from the error stream, which may be null; readAll
                    // then returns an empty array.
                    responseBody = readAll(status >= 400 ? c.getErrorStream() : c.getInputStream());
                    // A non-2xx answer keeps its headers and body; e.g. a 404 reaches onFailure
                    // with 404, the server's body and an IOException such as "HTTP 404 Not Found".
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status + " " + c.getResponseMessage());
                    }
                } catch (IOException | GeneralSecurityException | RuntimeException e) {
                    // RuntimeException is caught too, e.g. the ClassCastException from a URL whose
                    // connection is not HTTP, so such requests also end in onFailure.
                    error = e;
                } finally {
                    if (c != null) {
                        // Disconnects after every outcome; the body has already been copied into
                        // memory by then.
                        c.disconnect();
                    }
                }
                Logger.v(TAG, method + " " + url + " -> " + status + (error != null ? " " + error : ""));
                // The locals above are reassigned, so the UI Runnable needs these final copies to
                // capture.
                final int s = status;
                final Header[] h = responseHeaders;
                final byte[] b = responseBody;
                final Throwable e = error;
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Decided on the main thread: no error means a 2xx status with its headers
                        // and body.
                        if (e == null) {
                            handler.onSuccess(s, h, b);
                        } else {
                            handler.onFailure(s, h, b, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * HttpURLConnection lists the status line under a null key, which is skipped; a header sent
     * with several values yields one Header per value, e.g. two Set-Cookie lines give two entries.
     */
    private static Header[] headersOf(HttpURLConnection c) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : c.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    list.add(new Header(field.getKey(), value));
                }
            }
        }
        return list.toArray(new Header[0]);
    }

    /**
     * A null stream, as for an error answer without a body, gives an empty array; otherwise the
     * stream is closed after it is read to the end.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Joins pairs as k=v with &, both URL-encoded as UTF-8, in the map's iteration order; a null
     * value becomes empty, so {a=null} gives "a=".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Cannot happen, since every Java platform must support UTF-8.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /** Trusts whatever certificate and host name this one connection's server presents. */
    private synchronized void acceptAnyCertificate(HttpsURLConnection c) throws GeneralSecurityException {
        // Built once per AsyncHttp and kept; the method is synchronized so two first calls at once
        // don't both build it.
        if (trustAll == null) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            trustAll = context.getSocketFactory();
        }
        c.setSSLSocketFactory(trustAll);
        c.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}
