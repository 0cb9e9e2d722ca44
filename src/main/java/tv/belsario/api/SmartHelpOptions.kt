package tv.belsario.api

/**
 *
 * List of flags used for changing the state of introductory workflow on cast.
 * By Default the following flags are enabled:
 * - SUBFLOW_CAST_INTRODUCTION
 * - SUBFLOW_SMART_INSTALL
 *
 */
class SmartHelpOptions {
    /**
     * List of enabled sub-flows that are ON by default
     */
    @JvmField
	var enabledSubflows = SUBFLOW_CAST_INTRODUCTION or SUBFLOW_SMART_INSTALL

    companion object {
        /**
         * Values are bit flags, so enabledSubflows can combine them with or and test them with
         * and.
         */
        const val SUBFLOW_CAST_INTRODUCTION = 0x0004
        const val SUBFLOW_SMART_INSTALL = 0x0008
    }
}
