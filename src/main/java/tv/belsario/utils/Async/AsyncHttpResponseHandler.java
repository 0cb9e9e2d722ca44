package tv.belsario.utils.Async;

/**
 * What {@link AsyncHttp} calls back on the UI thread: onSuccess for a 2xx status, onFailure for any
 * other status (with the body the server sent) or for a request that got no answer (status 0, no
 * body). Headers are never null.
 */
public abstract class AsyncHttpResponseHandler {

    /**
     * On success responseBody is never null, but it may be empty.
     */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
