/*
 * Tells whether traffic runs through the tunnel or the plain network.
 */
package com.valtavo.logic.core.bean

/**
 * VPN: a real tunnel is up or being set up; GENERAL: plain network.
 */
enum class VPNStatusForLogic {
    VPN,
    GENERAL;

    fun isVpn(): Boolean = this == VPN
}
