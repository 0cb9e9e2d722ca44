package ui.cards;

public enum CardType {
    // Any card
    UNKNOWN,
    ANY,
    // Cast-specific Cards
    CAST_INTRODUCTION,
    // Smart Install
    SMART_INSTALL,
    // Finding Device
    FINDING_DEVICE,
    // Device Selection
    DEVICE_SELECTION,
    // Pairing
    PAIRING,
    // Manual app install
    MANUAL_APP_INSTALL,
    // App install
    APP_INSTALL,
    // Device status
    DEVICE_STATUS,
    // Player
    PLAYER,
    UNEXTENDED_PLAYER;

    /**
     * Lists every constant in declaration order, the same set as values(). A constant added to the
     * enum must also be added here, or callers iterating all() will miss it.
     */
    public static CardType[] all() {
        return new CardType[]{
                UNKNOWN, ANY,
                CAST_INTRODUCTION, SMART_INSTALL, FINDING_DEVICE,
                DEVICE_SELECTION, PAIRING, MANUAL_APP_INSTALL,
                APP_INSTALL, DEVICE_STATUS, PLAYER,
                UNEXTENDED_PLAYER
        };
    }
}
