/*
 * Lists the three ways a smart play card's visibility can be decided: by configuration, forced
 * shown, or forced hidden.
 */
package tv.belsario.api;

public enum SmartPlayCardVisibility
{
    SmartPlayCardVisibilityShowHideBasedOnConfiguration,
    SmartPlayCardVisibilityForceShow,
    SmartPlayCardVisibilityForceHide;

    /**
     * Returns a new array in declaration order.
     */
    public static SmartPlayCardVisibility[] allValues() {
        return new SmartPlayCardVisibility[] {SmartPlayCardVisibilityShowHideBasedOnConfiguration, SmartPlayCardVisibilityForceShow, SmartPlayCardVisibilityForceHide};
    }
}
