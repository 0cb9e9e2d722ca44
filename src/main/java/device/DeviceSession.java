/*
 * Connection lifecycle for a device session: connect with string parameters and a listener that
 * hears progress, success, failure or a later disconnection, plus an explicit disconnect and an
 * auto-reconnect switch.
 */
package device;

import java.util.HashMap;

import tv.belsario.utils.BelsarioError;

public interface DeviceSession {

    // 连接
    void connect(HashMap<String, String> paramMap, ConnectionListener2 connectionListener);

    void disconnect();


    void setAutoReconnect(boolean autoReconnect);

    // region Connection Listener and Error

    interface ConnectionListener2 {
        // 连接中
        void onProgress(int progressMessageResId, String progressMessageExtra, int progressPercent);

        // 已连接
        void onConnectionSuccess();

        // 连接失败
        void onConnectionFailure(BelsarioError error);

        // 连接断开
        void onDisconnection(BelsarioError error);
    }

    // endregion

}
