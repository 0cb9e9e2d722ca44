/*
 * App launch and app store capability checks, plus async store, install-confirm, cancel and poll
 * commands; BaseDeviceController fails each command until a subclass overrides it.
 */
package device;

import tv.belsario.utils.ICommandCallback;

public interface AppInstallActions {

    boolean isLaunchSupported();

    // 是否可启动应用商城
    boolean isAppStoreLaunchable();

    // 启动应用商城
    void launchAppStore(ICommandCallback<Boolean> callback);

    // 确认安装应用
    void confirmAppInstall(ICommandCallback<Boolean> callback);

    // 取消安装
    void cancelAppInstall(ICommandCallback<Boolean> callback);

    // 轮询应用安装状态
    void pollAppInstalled(ICommandCallback<Boolean> callback);

}
