package app.bean

import com.google.gson.GsonBuilder
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VpnStartConfigTest {

    @Test
    fun lineModeAndTokenChangesKeepTheConfigButAProtocolChangeDoesNot() {
        val running = VpnStartConfig(VPNActionStartStyle.BUTTON, null, true, "token-a", "falcon", "jp", 1800L)
        assertTrue(VpnStartConfig(VPNActionStartStyle.AUTO, null, false, "token-b", "falcon", "us", 600L).isSameConfig(running))
        assertFalse(VpnStartConfig(VPNActionStartStyle.BUTTON, null, true, "token-a", "other", "jp", 1800L).isSameConfig(running))
    }

    @Test
    fun theServicesJsonReadsBackOnTheManagersSide() {
        val config = VpnStartConfig(VPNActionStartStyle.SCHEME, null, true, "token", "falcon", "de", 900L)
        config.applyStopStyle(VPNActionStopStyle.APP)
        // As ProxyService.getVPNStartConfig writes it and ProxyServiceManager reads it on a rebind.
        val read = VpnStartConfig.deserialize(GsonBuilder().disableHtmlEscaping().create().toJson(config))!!
        assertEquals(
            listOf(VPNActionStartStyle.SCHEME, VPNActionStopStyle.APP, true, "token", "falcon", "de", 900L),
            listOf(read.startStyle, read.stopStyle, read.isGlobalStreamMode, read.token, read.protocol, read.lineAreaCode, read.initAliveSeconds)
        )
    }
}
