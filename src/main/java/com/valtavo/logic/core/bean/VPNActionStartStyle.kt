/*
 * Names what started the VPN, with the string id it is stored and matched under.
 */
package com.valtavo.logic.core.bean

/**
 * What started the VPN: the connect button, an automatic start, or a deep link.
 */
enum class VPNActionStartStyle(val id: String) {
    BUTTON("button"),
    AUTO("auto"),
    SCHEME("scheme");

    companion object {
        /**
         * Exact, case-sensitive match: null or "Button" gives null.
         */
        @JvmStatic
        fun fromValue(value: String?): VPNActionStartStyle? = values().firstOrNull { it.id == value }
    }
}
