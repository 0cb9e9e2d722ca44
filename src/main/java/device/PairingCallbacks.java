/*
 * Repeats the two async methods of PairingActions with identical signatures, so one implementation
 * satisfies both interfaces.
 */
package device;

import tv.belsario.utils.ICommandCallback;

public interface PairingCallbacks {

    // 检查配对状态
    void checkPairing(ICommandCallback<Boolean> callback);

    // 确认配对
    void confirmPairing(String code, ICommandCallback<Boolean> callback);

}
