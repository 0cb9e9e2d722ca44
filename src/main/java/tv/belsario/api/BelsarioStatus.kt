/*
 * Wraps an integer status code, which defaults to GENERIC, and toString renders it as a fixed
 * name. Through @JvmOverloads, Java callers also get a constructor with no arguments.
 */
package tv.belsario.api

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 *
 * Provides information about errors in the SDK.
 *
 */
class BelsarioStatus @JvmOverloads constructor(@StatusCode var statusCode: Int = GENERIC) {

    /**
     * The annotation declares no allowed values, so statusCode can hold any Int.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class StatusCode

    override fun toString(): String {
        return describeStatus()
    }

    private fun describeStatus(): String {
        // Codes outside 0 to 6, for example 42, fall through to "Generic", the same text that
        // GENERIC itself gives.
        return when (statusCode) {
            SDK_NOT_INITIALIZED -> "SDKNotInitialized"
            CONFIG_FORCES_TO_PLAY_ON_PHONE -> "ConfigForcesToPlayOnPhone"
            VIDEO_EXCLUDED_FROM_SMART_PLAY -> "VideoExcludedFromSmartPlay"
            FAILED_TO_RESOLVE_METADATA -> "FailedToResolveMetadata"
            USER_SELECTED_PLAY_ON_PHONE -> "UserSelectedPlayOnPhone"
            FAILED_TO_RESOLVE_STREAM_INFO -> "FailedToResolveStreamInfo"
            GENERIC -> "Generic"
            else -> "Generic"
        }
    }

    companion object {
        /*
     * Codes to represent the status of the SDK
     */
        const val SDK_NOT_INITIALIZED = 0
        const val CONFIG_FORCES_TO_PLAY_ON_PHONE = 1
        const val VIDEO_EXCLUDED_FROM_SMART_PLAY = 2
        const val FAILED_TO_RESOLVE_METADATA = 3
        const val USER_SELECTED_PLAY_ON_PHONE = 4
        const val FAILED_TO_RESOLVE_STREAM_INFO = 5
        const val GENERIC = 6
    }
}
