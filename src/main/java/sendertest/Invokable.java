/*
 * An asynchronous operation that delivers a result of type T to a callback.
 */
package sendertest;

import tv.belsario.utils.ICommandCallback;

public interface Invokable<T> {
    void invoke(ICommandCallback<T> callback);
}
