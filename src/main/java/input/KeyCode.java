package input;

/**
 * all supported keycodes.
 */
public enum KeyCode {
    /**
     * home
     */
    KEY_CODE_HOME,
    /**
     * rewind the current media
     */
    KEY_CODE_REV,
    /**
     * fast-forward the current media
     */
    KEY_CODE_FWD,
    /**
     * play the current media
     */
    KEY_CODE_PLAY,
    /**
     * select the currently highlighted element
     */
    KEY_CODE_SELECT,
    /**
     * navigate to the left
     */
    KEY_CODE_LEFT,
    /**
     * navigate to the right
     */
    KEY_CODE_RIGHT,
    /**
     * navigate down
     */
    KEY_CODE_DOWN,
    /**
     * navigate up
     */
    KEY_CODE_UP,
    /**
     * navigate back
     */
    KEY_CODE_BACK,
    /**
     * instant replay
     */
    KEY_CODE_INSTANT_REPLAY,
    /**
     * info
     */
    KEY_CODE_INFO,
    /**
     * backspace previously entered text
     */
    KEY_CODE_BACKSPACE,
    /**
     * search
     */
    KEY_CODE_SEARCH,
    /**
     * enter / return
     */
    KEY_CODE_ENTER,
    /**
     * KEY_CODE_LITERAL sits between ENTER and the numpad keys; moving it changes the ordinal of
     * every later constant.
     */
    KEY_CODE_LITERAL,
    /**
     * numpad 0
     */
    KEY_CODE_0,
    /**
     * numpad 1
     */
    KEY_CODE_1,
    /**
     * numpad 2
     */
    KEY_CODE_2,
    /**
     * numpad 3
     */
    KEY_CODE_3,
    /**
     * numpad 4
     */
    KEY_CODE_4,
    /**
     * numpad 5
     */
    KEY_CODE_5,
    /**
     * numpad 6
     */
    KEY_CODE_6,
    /**
     * numpad 7
     */
    KEY_CODE_7,
    /**
     * numpad 8
     */
    KEY_CODE_8,
    /**
     * numpad 9
     */
    KEY_CODE_9;

    /**
     * @return an array containing all supported KeyCodes.
     */
    public static KeyCode[] createCodeArray() {
        // The array lists every constant in declaration order, so it holds the same elements as
        // values(); a constant added to the enum must also be added here or it will be missing
        // from the result. Each call builds a fresh array, so callers may modify it without
        // affecting others.
        return new KeyCode[]{
                KEY_CODE_HOME,
                KEY_CODE_REV,
                KEY_CODE_FWD,
                KEY_CODE_PLAY,
                KEY_CODE_SELECT,
                KEY_CODE_LEFT,
                KEY_CODE_RIGHT,
                KEY_CODE_DOWN,
                KEY_CODE_UP,
                KEY_CODE_BACK,
                KEY_CODE_INSTANT_REPLAY,
                KEY_CODE_INFO,
                KEY_CODE_BACKSPACE,
                KEY_CODE_SEARCH,
                KEY_CODE_ENTER,
                KEY_CODE_LITERAL,
                KEY_CODE_0,
                KEY_CODE_1,
                KEY_CODE_2,
                KEY_CODE_3,
                KEY_CODE_4,
                KEY_CODE_5,
                KEY_CODE_6,
                KEY_CODE_7,
                KEY_CODE_8,
                KEY_CODE_9
        };
    }

}
