package com.valtavo.logic.core.bean

/**
 * What stopped the VPN: the app itself, the disconnect button, or a deep link.
 */
enum class VPNActionStopStyle(val value: String) {
    APP("app"),
    BUTTON("button"),
    SCHEME("scheme");

    val id: String get() = value

    companion object {
        @JvmStatic
        fun fromValue(value: String?): VPNActionStopStyle? = values().firstOrNull { it.value == value }

        @JvmStatic
        fun fromString(value: String?): VPNActionStopStyle? = fromValue(value)

        /** The trace "Result" word for a stop style. */
        @JvmStatic
        fun getKeyWordsById(style: VPNActionStopStyle?): String = when (style) {
            APP -> "Stop_By_App"
            BUTTON -> "Stop_By_User"
            SCHEME -> "Stop_By_Scheme"
            null -> "Stop_Unknown"
        }
    }
}
