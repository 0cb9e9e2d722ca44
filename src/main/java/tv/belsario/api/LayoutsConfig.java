/*
 * Holds the mutable settings that shape the card-driven UI: which workflow runs, which visual
 * style each card uses, a set of feature flags and a JSON map of player card choices. A preset is
 * applied through setLayoutType, which runs one layout method for the flags, workflow and player
 * card map, and one card-type method for the card styles; the no-argument constructor picks
 * FUTURA. Every field is public and also has a getter and setter, so callers can change a preset
 * after it is applied, and a later setLayoutType call overwrites those changes. resolveCardConfig
 * reads the player card map, preferring a live or on-demand entry over the default.
 */
package tv.belsario.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Allows configuring Layouts workflow.
 */
public class LayoutsConfig {
  /**
   * Log tag used when a preset's player card map cannot be built.
   */
  public static final String TAG = "LayoutsConfig";

  public enum LayoutType {
    CLASSIC, FUTURA;

    /**
     * Builds a new array on each call, in declaration order, so a caller may change the returned
     * array without affecting later calls.
     */
    public static LayoutType[] getLayoutTypes() {
      return new LayoutType[] { CLASSIC, FUTURA };
    }
  }

  @Deprecated
  public enum ChromecastSyncType {
    DEFAULT, GOOGLECAST, HYBRID, GOOGLECAST_CUSTOM_CHANNEL;

    @NonNull
    public static ChromecastSyncType ofType(@Nullable String type)
        throws IllegalArgumentException {
      // Matching ignores case, and a null input matches none of the strings, so null or any
      // unlisted string falls through to the exception instead of getting a fallback value.
      if ("pubnub".equalsIgnoreCase(type)) {
        return DEFAULT;
      } else if ("googleDefault".equalsIgnoreCase(type)) {
        return GOOGLECAST;
      } else if ("googleCustom".equalsIgnoreCase(type)) {
        return GOOGLECAST_CUSTOM_CHANNEL;
      } else if ("googleHybrid".equalsIgnoreCase(type)) {
        return HYBRID;
      }
      throw new IllegalArgumentException("Unknown type: " + type);
    }

    public static ChromecastSyncType[] getChromecastSyncTypes() {
      // Returns a fresh array each time, listing the constants in declaration order.
      return new ChromecastSyncType[] { DEFAULT, GOOGLECAST, HYBRID, GOOGLECAST_CUSTOM_CHANNEL};
    }
  }

  @Deprecated
  public enum FireTVChannelType {
    DEVICE_IP, DEVICE_ID;

    public static FireTVChannelType[] getFireTVChannelTypes() {
      return new FireTVChannelType[] { DEVICE_IP, DEVICE_ID };
    }
  }

  public enum CardType {
    CLASSIC, STYLEABLE, OVERLAY;

    public static CardType[] getCardTypes() {
      return new CardType[] { CLASSIC, STYLEABLE, OVERLAY};
    }
  }

  public enum CardLayout {
    INTERSTITIAL, OVERLAY;

    @NonNull
    public static CardLayout ofType(@Nullable String layout)
        throws IllegalArgumentException {
      // Case-insensitive, so "Overlay" gives OVERLAY; null or any other string throws
      // IllegalArgumentException.
      if ("interstitial".equalsIgnoreCase(layout)) {
        return INTERSTITIAL;
      } else if ("overlay".equalsIgnoreCase(layout)) {
        return OVERLAY;
      }
      throw new IllegalArgumentException("Unknown type: " + layout);
    }

    public static CardLayout[] getCardLayouts() {
      return new CardLayout[] { INTERSTITIAL, OVERLAY };
    }
  }

  public enum WorkflowType {
    CLASSIC, CHROMECAST;

    public static WorkflowType[] getWorkflowTypes() {
      return new WorkflowType[] { CLASSIC, CHROMECAST };
    }
  }

  public WorkflowType workflowType;
  public CardType draroRiaCardType;
  public boolean shouldShowFirstTimeUserHelpCard;
  public CardType pairingCardType;
  public boolean shouldShowTroubleshootingCards;
  public CardType appInstallCardType;
  public CardType manualAppInstallCardType;
  public CardType deviceSelectionCardType;
  public boolean shouldShowDeviceSelectionCardOnDeepLink;
  public boolean shouldShowDeviceSelectionCardOnSmartNotification;
  public CardType switchVideoCardType;
  public boolean shouldShowSwitchVideoCard;
  public CardType playerCardType;
  /**
   * Maps card names to objects holding a "default" entry and optionally "live" or "vod" entries;
   * read through resolveCardConfig and left null if a preset's map fails to build on a fresh
   * object.
   */
  public JSONObject playerCardConfiguration;
  public boolean shouldPlayOnPhoneOnDisconnect;
  public boolean shouldPersistSmartPlayAcrossSessions;
  public boolean shouldSmartPlayPhoneOptionDisplayModelInfo;
  public boolean forceTabletLandscapeOrientation;
  public boolean shouldRepeatSmartPlayUntilUserSelectsDevice;
  public boolean shouldSmartPlayInvokePlayOnLocalDevice;
  public boolean shouldSyncReconnect;
  public ChromecastSyncType chromecastSyncType;
  public FireTVChannelType fireTVChannelType;
  /**
   * Presets set 3 for Classic and 0 for Futura; the setter applies no range check.
   */
  public int smartPlayCardFrequency;

  /**
   * Same result as new LayoutsConfig(LayoutType.FUTURA).
   */
  public LayoutsConfig() {
    applyDefaultLayout();
  }

  public LayoutsConfig(LayoutType layoutType) {
    // A null type matches neither branch of setLayoutType, leaving every field at its Java
    // default: null references, false flags and a zero frequency.
    setLayoutType(layoutType);
  }

  public static LayoutsConfig getDefaultLayoutForBelsarioClassic() {
    return new LayoutsConfig(LayoutType.CLASSIC);
  }

  public static LayoutsConfig getDefaultLayoutForBelsarioFutura() {
    return new LayoutsConfig(LayoutType.FUTURA);
  }

  @SuppressWarnings("unused")
  private static class ClassicPlayerCardConfiguration extends JSONObject {
    ClassicPlayerCardConfiguration(final LayoutsConfig layoutsConfig) throws JSONException {
      super();
      // Double-brace initialisers create anonymous JSONObject subclasses whose own put calls fill
      // each nested map.
      this.put("firstPlayerCard", new JSONObject(){{
        this.put("default", "extended");
      }});
      // Putting null stores no mapping, so this map has no secondPlayerCard key and
      // resolveCardConfig returns null for that name.
      this.put("secondPlayerCard", null);
      this.put("shouldShowPlayerCardForNewVideo", new JSONObject(){{
        this.put("default", "yes");
      }});
    }
  }

  @SuppressWarnings("unused")
  private static class FuturaPlayerCardConfiguration extends JSONObject {
    FuturaPlayerCardConfiguration(final LayoutsConfig layoutsConfig) throws JSONException {
      super();
      this.put("firstPlayerCard", new JSONObject(){{
        this.put("default", "extended");
      }});
      // Unlike the Classic map, Futura defines a second player card defaulting to "unextended" and
      // adds a shouldSuppressPlayerCard entry.
      this.put("secondPlayerCard", new JSONObject(){{
        this.put("default", "unextended");
      }});
      this.put("shouldShowPlayerCardForNewVideo", new JSONObject(){{
        this.put("default", "yes");
      }});
      this.put("shouldSuppressPlayerCard", new JSONObject(){{
        this.put("default", "no");
      }});
    }
  }

  /**
   * Applies Classic layout specific configuration
   */
  public final void applyClassicLayout() {
    // Sets the workflow, every flag and the player card map but no card types; setLayoutType pairs
    // it with applyClassicCardTypes.
    workflowType = WorkflowType.CLASSIC;
    shouldShowFirstTimeUserHelpCard = true;
    shouldShowTroubleshootingCards = true;
    shouldShowDeviceSelectionCardOnDeepLink = true;
    shouldShowDeviceSelectionCardOnSmartNotification = true;
    shouldShowSwitchVideoCard = true;
    shouldPlayOnPhoneOnDisconnect = true;
    smartPlayCardFrequency = 3;
    shouldPersistSmartPlayAcrossSessions = false;
    shouldRepeatSmartPlayUntilUserSelectsDevice = true;
    shouldSmartPlayInvokePlayOnLocalDevice = false;
    shouldSyncReconnect = true;
    shouldSmartPlayPhoneOptionDisplayModelInfo = false;
    forceTabletLandscapeOrientation = false;
    chromecastSyncType = ChromecastSyncType.HYBRID;
    fireTVChannelType = FireTVChannelType.DEVICE_IP;
    try {
      // If building the map throws, the warning is logged and playerCardConfiguration keeps its
      // earlier value, which is null on a newly built object.
      playerCardConfiguration = new ClassicPlayerCardConfiguration(this);
    } catch (JSONException e) {
      Logger.w(TAG, e.getLocalizedMessage());
    }
  }

  /**
   * Applies Chromecast layout specific configuration
   */
  public final void applyChromecastLayout() {
    // Used for the FUTURA type; compared with the Classic preset it hides the first-time help,
    // troubleshooting and switch-video cards, sets a zero card frequency, persists smart play
    // across sessions and does not repeat smart play until a device is chosen.
    workflowType = WorkflowType.CHROMECAST;
    shouldShowFirstTimeUserHelpCard = false;
    shouldShowTroubleshootingCards = false;
    shouldShowDeviceSelectionCardOnDeepLink = true;
    shouldShowDeviceSelectionCardOnSmartNotification = true;
    shouldShowSwitchVideoCard = false;
    shouldPlayOnPhoneOnDisconnect = true;
    smartPlayCardFrequency = 0;
    shouldPersistSmartPlayAcrossSessions = true;
    shouldRepeatSmartPlayUntilUserSelectsDevice = false;
    shouldSmartPlayInvokePlayOnLocalDevice = false;
    shouldSyncReconnect = true;
    shouldSmartPlayPhoneOptionDisplayModelInfo = false;
    forceTabletLandscapeOrientation = false;
    chromecastSyncType = ChromecastSyncType.HYBRID;
    fireTVChannelType = FireTVChannelType.DEVICE_IP;
    try {
      // Each layout method builds its map from the matching nested class, so switching layouts
      // replaces the whole map.
      playerCardConfiguration = new FuturaPlayerCardConfiguration(this);
    } catch (JSONException e) {
      Logger.w(TAG, e.getLocalizedMessage());
    }
  }

  /**
   * Customizes cards for Classic behavior
   */
  public final void applyClassicCardTypes() {
    // Touches only the seven card-type fields, so calling it after a layout method leaves that
    // method's flags intact.
    draroRiaCardType = CardType.CLASSIC;
    appInstallCardType = CardType.CLASSIC;
    manualAppInstallCardType = CardType.CLASSIC;
    pairingCardType = CardType.CLASSIC;
    switchVideoCardType = CardType.CLASSIC;
    deviceSelectionCardType = CardType.CLASSIC;
    playerCardType = CardType.CLASSIC;
  }

  /**
   * Customizes cards for Styleable behavior
   */
  public final void applyStyleableCardTypes() {
    draroRiaCardType = CardType.STYLEABLE;
    appInstallCardType = CardType.STYLEABLE;
    manualAppInstallCardType = CardType.STYLEABLE;
    pairingCardType = CardType.STYLEABLE;
    switchVideoCardType = CardType.STYLEABLE;
    // Device selection is the one card that gets OVERLAY instead of STYLEABLE in this preset.
    deviceSelectionCardType = CardType.OVERLAY;
    playerCardType = CardType.STYLEABLE;
  }

  public void applyDefaultLayout() {
    setLayoutType(LayoutType.FUTURA);
  }

  public void setLayoutType(LayoutType type) {
    // The checks are separate ifs, but the constants differ, so at most one branch runs; each
    // branch sets flags before card types, and the two methods write separate fields.
    if (LayoutType.CLASSIC == type) {
      applyClassicLayout();
      applyClassicCardTypes();
    }
    if (LayoutType.FUTURA == type) {
      applyChromecastLayout();
      applyStyleableCardTypes();
    }
  }

  public WorkflowType getWorkflowType() {
    return workflowType;
  }

  /**
   * Changes only this field; flags set by a preset for the previous workflow stay as they were.
   */
  public void setWorkflowType(WorkflowType workflowType) {
    this.workflowType = workflowType;
  }

  public boolean getShouldShowFirstTimeUserHelpCard() {
    return shouldShowFirstTimeUserHelpCard;
  }

  public void setShouldShowFirstTimeUserHelpCard(boolean shouldShowFirstTimeUserHelpCard) {
    this.shouldShowFirstTimeUserHelpCard = shouldShowFirstTimeUserHelpCard;
  }

  public boolean getShouldShowTroubleshootingCards() {
    return shouldShowTroubleshootingCards;
  }

  public void setShouldShowTroubleshootingCards(boolean shouldShowTroubleshootingCards) {
    this.shouldShowTroubleshootingCards = shouldShowTroubleshootingCards;
  }

  public boolean getShouldShowDeviceSelectionCardOnDeepLink() {
    return shouldShowDeviceSelectionCardOnDeepLink;
  }

  public void setShouldShowDeviceSelectionCardOnDeepLink(
      boolean shouldShowDeviceSelectionCardOnDeepLink) {
    this.shouldShowDeviceSelectionCardOnDeepLink = shouldShowDeviceSelectionCardOnDeepLink;
  }

  public boolean getShouldShowDeviceSelectionCardOnSmartNotification() {
    return shouldShowDeviceSelectionCardOnSmartNotification;
  }

  public void setShouldShowDeviceSelectionCardOnSmartNotification(
          boolean shouldShowDeviceSelectionCardOnSmartNotification) {
    this.shouldShowDeviceSelectionCardOnSmartNotification = shouldShowDeviceSelectionCardOnSmartNotification;
  }

  public boolean getShouldShowSwitchVideoCard() {
    return shouldShowSwitchVideoCard;
  }

  public void setShouldShowSwitchVideoCard(boolean shouldShowSwitchVideoCard) {
    this.shouldShowSwitchVideoCard = shouldShowSwitchVideoCard;
  }

  public boolean getShouldPlayOnPhoneOnDisconnect() {
    return shouldPlayOnPhoneOnDisconnect;
  }

  public void setShouldPlayOnPhoneOnDisconnect(boolean shouldPlayOnPhoneOnDisconnect) {
    this.shouldPlayOnPhoneOnDisconnect = shouldPlayOnPhoneOnDisconnect;
  }

  public int getSmartPlayCardFrequency() {
    return smartPlayCardFrequency;
  }

  public void setSmartPlayCardFrequency(int smartPlayCardFrequency) {
    this.smartPlayCardFrequency = smartPlayCardFrequency;
  }

  public boolean getShouldPersistSmartPlayAcrossSessions() {
    return shouldPersistSmartPlayAcrossSessions;
  }

  public void setShouldPersistSmartPlayAcrossSessions(boolean shouldPersistSmartPlayAcrossSessions) {
    this.shouldPersistSmartPlayAcrossSessions = shouldPersistSmartPlayAcrossSessions;
  }

  public boolean getShouldRepeatSmartPlayUntilUserSelectsDevice() {
    return shouldRepeatSmartPlayUntilUserSelectsDevice;
  }

  public void setShouldRepeatSmartPlayUntilUserSelectsDevice(
      boolean shouldRepeatSmartPlayUntilUserSelectsDevice) {
    this.shouldRepeatSmartPlayUntilUserSelectsDevice = shouldRepeatSmartPlayUntilUserSelectsDevice;
  }

  public boolean getShouldSmartPlayInvokePlayOnLocalDevice() {
    return shouldSmartPlayInvokePlayOnLocalDevice;
  }

  public void setShouldSmartPlayInvokePlayOnLocalDevice(boolean shouldSmartPlayInvokePlayOnLocalDevice) {
    this.shouldSmartPlayInvokePlayOnLocalDevice = shouldSmartPlayInvokePlayOnLocalDevice;
  }

  /**
   * When set to true, tablets are shown in landscape orientation.
   */
  public void setForceTabletLandscapeOrientation(boolean forceLandscapeOnTablet) {
    forceTabletLandscapeOrientation = forceLandscapeOnTablet;
  }

  /**
   * Provides value for current orientation setting.
   * See {@link #setForceTabletLandscapeOrientation(boolean) }
   */
  public boolean getForceTabletLandscapeOrientation() {
    return forceTabletLandscapeOrientation;
  }

  public boolean getShouldSmartPlayPhoneOptionDisplayModelInfo() {
    return shouldSmartPlayPhoneOptionDisplayModelInfo;
  }

  public void setShouldSmartPlayPhoneOptionDisplayModelInfo(
      boolean shouldSmartPlayPhoneOptionDisplayModelInfo) {
    this.shouldSmartPlayPhoneOptionDisplayModelInfo = shouldSmartPlayPhoneOptionDisplayModelInfo;
  }

  public void setShouldSyncReconnect(boolean shouldSyncReconnect) {
    this.shouldSyncReconnect = shouldSyncReconnect;
  }

  public boolean getShouldSyncReconnect() {
    return shouldSyncReconnect;
  }

  @Deprecated
  public ChromecastSyncType getChromecastSyncType() {
    return chromecastSyncType;
  }

  @Deprecated
  public void setChromecastSyncType(ChromecastSyncType chromecastSyncType) {
    this.chromecastSyncType = chromecastSyncType;
  }

  @Deprecated
  public FireTVChannelType getFireTVChannelType() {
    return fireTVChannelType;
  }

  @Deprecated
  public void setFireTVChannelType(FireTVChannelType fireTVChannelType) {
    this.fireTVChannelType = fireTVChannelType;
  }

  public String resolveCardConfig(String cardName, boolean isLiveMedia) {
    // An unknown card name, or a name mapped to something other than an object, gives null.
    JSONObject cardObject = playerCardConfiguration.optJSONObject(cardName);
    if (cardObject == null) {
      return null;
    }
    // Looks for a media-specific entry first; with the Futura map, ("secondPlayerCard", true)
    // finds no "live" key and falls back to "default", returning "unextended".
    String mediaLiveness = (isLiveMedia) ? "live" : "vod";
    if (cardObject.has(mediaLiveness)) {
      return cardObject.optString(mediaLiveness);
    } else {
      // optString yields an empty string, not null, when "default" is missing too.
      return cardObject.optString("default");
    }
  }

  /**
   * Replaces the preset map as a whole; entries should follow the name-to-object shape that
   * resolveCardConfig reads.
   */
  public void setPlayerCardConfiguration(JSONObject playerCardConfiguration) {
    this.playerCardConfiguration = playerCardConfiguration;
  }

  public CardType getDraroRiaCardType() {
    return draroRiaCardType;
  }

  public void setDraroRiaCardType(CardType draroRiaCardType) {
    this.draroRiaCardType = draroRiaCardType;
  }

  public CardType getAppInstallCardType() {
    return appInstallCardType;
  }

  public void setAppInstallCardType(CardType appInstallCardType) {
    this.appInstallCardType = appInstallCardType;
  }

  public CardType getManualAppInstallCardType() {
    return manualAppInstallCardType;
  }

  public void setManualAppInstallCardType(CardType manualAppInstallCardType) {
    this.manualAppInstallCardType = manualAppInstallCardType;
  }

  public CardType getPairingCardType() {
    return pairingCardType;
  }

  public void setPairingCardType(CardType pairingCardType) {
    this.pairingCardType = pairingCardType;
  }

  public CardType getSwitchVideoCardType() {
    return switchVideoCardType;
  }

  public void setSwitchVideoCardType(CardType switchVideoCardType) {
    this.switchVideoCardType = switchVideoCardType;
  }

  public CardType getDeviceSelectionCardType() {
    return deviceSelectionCardType;
  }

  public void setDeviceSelectionCardType(CardType deviceSelectionCardType) {
    this.deviceSelectionCardType = deviceSelectionCardType;
  }

  public CardType getPlayerCardType() {
    return playerCardType;
  }

  public void setPlayerCardType(CardType playerCardType) {
    this.playerCardType = playerCardType;
  }
}
