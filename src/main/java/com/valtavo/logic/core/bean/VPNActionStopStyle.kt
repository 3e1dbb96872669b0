/*
 * Names what stopped the VPN, parses it from its string value and maps it to a trace result word.
 */
package com.valtavo.logic.core.bean

/**
 * What stopped the VPN: the app itself, the disconnect button, or a deep link.
 */
enum class VPNActionStopStyle(val value: String) {
    APP("app"),
    BUTTON("button"),
    SCHEME("scheme");

    companion object {
        @JvmStatic
        fun fromValue(value: String?): VPNActionStopStyle? = values().firstOrNull { it.value == value }

        /** The trace "Result" word for a stop style. */
        @JvmStatic
        fun traceResultWord(style: VPNActionStopStyle?): String = when (style) {
            APP -> "Stop_By_App"
            BUTTON -> "Stop_By_User"
            SCHEME -> "Stop_By_Scheme"
            // An unknown string reaches here through fromValue: fromValue("stop") is null, which
            // traces as "Stop_Unknown".
            null -> "Stop_Unknown"
        }
    }
}
