/*
 * Pairing queries and commands; BaseDeviceController answers the capability checks from its
 * DeviceType and fails the async calls by default.
 */
package device;

import tv.belsario.utils.ICommandCallback;

public interface PairingActions {

    // 是否支持配对
    boolean isPairingSupported();

    int getPairingLevel();

    // 检查配对状态
    void checkPairing(ICommandCallback<Boolean> callback);

    // 确认配对
    void confirmPairing(String code, ICommandCallback<Boolean> callback);

}
