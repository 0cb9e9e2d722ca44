/*
 * Sets an app id asynchronously and resolves an id from a placeholder string.
 */
package device;

import tv.belsario.utils.ICommandCallback;

public interface AppIdResolver {

    void setAppId(String appId, ICommandCallback<Boolean> callback);

    // 解析应用ID
    String resolveAppId(String placeholder);

}
