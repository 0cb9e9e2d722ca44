/*
 * Wraps the cloud's uiConfig object and answers one setting per method pair, reading the JSON on
 * every call instead of copying values at construction. Callers ask the has-method first, because
 * each getter falls back to false or 0 when its key is missing and cannot tell an absent setting
 * from one set off.
 */
package tv.belsario.config.api.ui;

import org.json.JSONObject;

/**
 * The cloud's optional "uiConfig" overrides. Each hasX() tells whether the cloud sets X; only then
 * does X() apply.
 */
public class UIConfig {

    /**
     * Read by reference on every call, so a later change to this object shows up in the getters; a
     * null object makes every method throw NullPointerException.
     */
    public final JSONObject json;

    public UIConfig(JSONObject json) {
        this.json = json;
    }

    public boolean hasShouldShowFirstTimeUserHelp() { return json.has("shouldShowFirstTimeUserHelp"); }
    /**
     * Reads the key shouldShowFirstTimeUserHelp even though the method name ends in Card;
     * optBoolean also accepts the strings "true" and "false" in any case and gives false for any
     * other value.
     */
    public boolean shouldShowFirstTimeUserHelpCard() { return json.optBoolean("shouldShowFirstTimeUserHelp"); }

    public boolean hasShouldShowTroubleshootingCards() { return json.has("shouldShowTroubleshootingCards"); }
    public boolean shouldShowTroubleshootingCards() { return json.optBoolean("shouldShowTroubleshootingCards"); }

    public boolean hasShouldShowDeviceSelectionCardOnDeepLink() { return json.has("shouldShowDeviceSelectionCardOnDeepLink"); }
    public boolean shouldShowDeviceSelectionCardOnDeepLink() { return json.optBoolean("shouldShowDeviceSelectionCardOnDeepLink"); }

    public boolean hasShouldShowDeviceSelectionCardOnSmartNotification() { return json.has("shouldShowDeviceSelectionCardOnSmartNotification"); }
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() { return json.optBoolean("shouldShowDeviceSelectionCardOnSmartNotification"); }

    public boolean hasShouldShowSwitchVideoCard() { return json.has("shouldShowSwitchVideoCard"); }
    public boolean shouldShowSwitchVideoCard() { return json.optBoolean("shouldShowSwitchVideoCard"); }

    public boolean hasShouldPlayOnPhoneOnDisconnect() { return json.has("shouldPlayOnPhoneOnDisconnect"); }
    public boolean shouldPlayOnPhoneOnDisconnect() { return json.optBoolean("shouldPlayOnPhoneOnDisconnect"); }

    public boolean hasSmartPlayCardFrequency() { return json.has("smartPlayCardFrequency"); }
    /**
     * optInt gives 0 when the key is absent or not a number and truncates decimals, so a value of
     * 2.7 reads as 2; check hasSmartPlayCardFrequency to tell 0 from unset.
     */
    public int getSmartPlayCardFrequency() { return json.optInt("smartPlayCardFrequency"); }

    public boolean hasShouldPersistSmartPlayAcrossSessions() { return json.has("shouldPersistSmartPlayAcrossSessions"); }
    public boolean shouldPersistSmartPlayAcrossSessions() { return json.optBoolean("shouldPersistSmartPlayAcrossSessions"); }

    public boolean hasShouldRepeatSmartPlayUntilUserSelectsDevice() { return json.has("shouldRepeatSmartPlayUntilUserSelectsDevice"); }
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() { return json.optBoolean("shouldRepeatSmartPlayUntilUserSelectsDevice"); }

    public boolean hasShouldSmartPlayInvokePlayOnLocalDevice() { return json.has("shouldSmartPlayInvokePlayOnLocalDevice"); }
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() { return json.optBoolean("shouldSmartPlayInvokePlayOnLocalDevice"); }

    public boolean hasShouldSyncReconnect() { return json.has("shouldSyncReconnect"); }
    public boolean shouldSyncReconnect() { return json.optBoolean("shouldSyncReconnect"); }
}
