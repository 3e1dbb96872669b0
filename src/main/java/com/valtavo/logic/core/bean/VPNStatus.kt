/*
 * Maps the tunnel state to and from its int code.
 */
package com.valtavo.logic.core.bean

/**
 * The tunnel's state. The int code crosses the AIDL boundary; 0 (CONNECTING) is also what a
 * service that has not started yet reports.
 */
enum class VPNStatus(val code: Int) {
    CONNECTING(0),
    CONNECTED(1),
    STOPPING(2),
    STOPPED(3);

    companion object {
        /**
         * A null or unknown code, such as 4, gives null rather than a default state.
         */
        @JvmStatic
        fun getStatus(value: Int?): VPNStatus? = if (value == null) null else values().firstOrNull { it.code == value }
    }
}
