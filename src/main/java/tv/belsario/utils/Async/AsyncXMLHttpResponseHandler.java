package tv.belsario.utils.Async;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Runs the given SAX handler over a successful response's body, then calls onSuccess; a body that
 * does not parse calls onFailure. The handler may stop the parse early, as a success, by throwing
 * {@link SAXParserSuccessInterruptionException}.
 */
public abstract class AsyncXMLHttpResponseHandler<T extends DefaultHandler> extends AsyncHttpResponseHandler {

    /** Thrown by a SAX handler that has read all it needs. */
    public static class SAXParserSuccessInterruptionException extends SAXException {
    }

    /**
     * The same handler serves every response and keeps whatever state it collected, so use one
     * instance per request.
     */
    private final T handler;

    public AsyncXMLHttpResponseHandler(T handler) {
        this.handler = handler;
    }

    public abstract void onSuccess(int statusCode, Header[] headers);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable error);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace-aware, so the handler receives namespace URIs and local names.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new ByteArrayInputStream(
                    responseBody == null ? new byte[0] : responseBody)), handler);
        } catch (SAXParserSuccessInterruptionException e) {
            // the handler has what it needs
        } catch (Exception e) {
            onFailure(statusCode, headers, e);
            return;
        }
        // Outside the try, so an exception thrown from onSuccess is not turned into onFailure.
        onSuccess(statusCode, headers);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The failure body is dropped and the SAX handler is not run.
        onFailure(statusCode, headers, error);
    }
}
