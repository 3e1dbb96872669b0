/*
 * A snapshot of VPN state posted as an event: the current and previous status in both VPNStatus
 * and VPNStatusForLogic form, plus time step, boost, selected line, display country and stream
 * mode. Only the two previous-state fields are mutable, so a receiver can fill them in later, and
 * the alias properties read and write those same backing fields. Equality and hashing ignore
 * logTag and both previous states, so snapshots of the same current state compare equal whatever
 * history they carry.
 */
package app.event

import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.VPNStatusForLogic

class VpnStatusChanged(
    val logTag: String,
    val state: VPNStatus,
    var previousState: VPNStatus?,
    val timeStep: Int,
    val isBoost: Boolean,
    val vpnStatusForLogic: VPNStatusForLogic,
    var previousStatusLogic: VPNStatusForLogic?,
    val selectLine: String,
    val displayCountryName: String,
    val displayCountryCode: String,
    val streamMode: Boolean
) : EventMessage(EventType.ON_VPN_STATUS_CHANGED, "") {

    // The same fields under the names the manager and pages use.
    val status: VPNStatus get() = state
    /**
     * An alias of previousState, so setting it changes previousState on this object. Because
     * equals and hashCode skip it, setting it never alters equality.
     */
    var lastStatus: VPNStatus?
        get() = previousState
        set(value) {
            previousState = value
        }
    val logicStatus: VPNStatusForLogic get() = vpnStatusForLogic
    var lastLogicStatus: VPNStatusForLogic?
        get() = previousStatusLogic
        set(value) {
            previousStatusLogic = value
        }

    /**
     * Compares exactly the eight fields that hashCode folds in, which keeps the two consistent.
     * The inherited data string is not compared either.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VpnStatusChanged

        if (state != other.state) return false
        if (timeStep != other.timeStep) return false
        if (isBoost != other.isBoost) return false
        if (vpnStatusForLogic != other.vpnStatusForLogic) return false
        if (selectLine != other.selectLine) return false
        if (displayCountryName != other.displayCountryName) return false
        if (displayCountryCode != other.displayCountryCode) return false
        if (streamMode != other.streamMode) return false

        return true
    }

    /**
     * A 31-multiplier fold over the same eight fields, in the same order, with Int wraparound. If
     * only timeStep differs, 3 against 4, the results differ by 31^6, since six more fields follow
     * it.
     */
    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + timeStep
        result = 31 * result + isBoost.hashCode()
        result = 31 * result + vpnStatusForLogic.hashCode()
        result = 31 * result + selectLine.hashCode()
        result = 31 * result + displayCountryName.hashCode()
        result = 31 * result + displayCountryCode.hashCode()
        result = 31 * result + streamMode.hashCode()
        return result
    }

    companion object VpnStatusChangedCopier {
        /**
         * Builds a new instance from all eleven constructor fields. Setting lastStatus or
         * lastLogicStatus on the copy therefore leaves the source's fields unchanged.
         */
        fun copy(messageVpnStatus: VpnStatusChanged): VpnStatusChanged {
            return VpnStatusChanged(
                logTag = messageVpnStatus.logTag,
                state = messageVpnStatus.state,
                previousState = messageVpnStatus.previousState,
                timeStep = messageVpnStatus.timeStep,
                isBoost = messageVpnStatus.isBoost,
                vpnStatusForLogic = messageVpnStatus.vpnStatusForLogic,
                previousStatusLogic = messageVpnStatus.previousStatusLogic,
                selectLine = messageVpnStatus.selectLine,
                displayCountryName = messageVpnStatus.displayCountryName,
                displayCountryCode = messageVpnStatus.displayCountryCode,
                streamMode = messageVpnStatus.streamMode
            )
        }

        fun copyOf(messageVpnStatus: VpnStatusChanged): VpnStatusChanged = copy(messageVpnStatus)
    }

    /**
     * Also prints isVpn() of vpnStatusForLogic and the previous states, which equals ignores, so
     * two equal snapshots can print differently.
     */
    override fun toString(): String {
        return "[logTag=$logTag state=$state previousState=$previousState timeStep=$timeStep isBoost=$isBoost" +
                " isVPNRealConnect=${vpnStatusForLogic.isVpn()} statusLogic=$vpnStatusForLogic" +
                " previousStatusLogic=$previousStatusLogic line=$selectLine countryName=$displayCountryName countryCode=$displayCountryCode" +
                " streamMode=$streamMode]"
    }
}
