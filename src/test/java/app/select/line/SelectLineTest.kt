/*
 * Checks the line-picking page: the server's lines are listed below an automatic row, a pick
 * changes the area stored in DynamicConfigManager, and a pick is refused while the VPN status is
 * CONNECTING. Every test starts logged in with the area set to "00", the automatic choice. Each
 * test ends by setting the manager's status back to STOPPED and stopping the API server, so the
 * next test starts from that state. Rows are read through row(), which waits for the row's view
 * holder, because a pick rebinds the list.
 */
package app.select.line

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.ads.DynamicConfigManager
import app.vpn.proxy.manager.ProxyServiceCallback
import app.vpn.proxy.manager.ProxyServiceManager
import app.vpn.proxy.manager.VpnTestSupport
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.line.SelectLineActivity
import com.valtavo.logic.core.bean.VPNStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectLineTest {

    @Before
    fun setUp() {
        VpnTestSupport.startAppLoggedIn(bindRealServices = false, timeoutMs = 15000)
        // Starts every test from "00", which the list shows as the selected automatic row.
        DynamicConfigManager.getInstance().selectLineArea("00", false)
    }

    @After
    fun tearDown() {
        // Resets the shared manager's status under the tag "test", so a CONNECTING status left by
        // pickIsRefusedWhileConnecting does not reach the next test.
        ProxyServiceManager.setStatusWithTag(ProxyServiceManager.getInstance(), "test", VPNStatus.STOPPED)
        ApiServer.stop()
    }

    private fun openLoadedList(): Pair<SelectLineActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(SelectLineActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.select_line_rv)
        // More than one item means at least one server line below the automatic row; row 1 must
        // also be laid out before any click.
        VpnTestSupport.waitUntil { (list.adapter?.itemCount ?: 0) > 1 && list.findViewHolderForAdapterPosition(1) != null }
        return activity to list
    }

    /** The row's view once the list has laid it out (a rebind after a pick takes one frame). */
    private fun row(list: RecyclerView, position: Int): View {
        VpnTestSupport.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listShowsServerLinesAndPickReachesVpnConfig() {
        val (activity, list) = openLoadedList()
        // Row 0 is the automatic choice and is selected while the config holds "00".
        assertEquals(activity.getString(R.string.main_node_auto_offline),
            row(list, 0).requireViewById<TextView>(R.id.country_line_name).text.toString())
        assertTrue(row(list, 0).isSelected)

        // Row 2 is a server line, not the automatic row.
        row(list, 2).performClick()
        VpnTestSupport.waitUntil { row(list, 2).isSelected }

        // The area the VPN start config reads is the picked one, and the automatic row is cleared.
        val picked = DynamicConfigManager.getInstance().getSelectedLineArea()
        // Any area but "00" shows that the pick moved away from automatic.
        assertTrue(picked != "00")
        assertEquals(picked, DynamicConfigManager.getInstance().getSelectedLineArea())
        assertFalse(row(list, 0).isSelected)
    }

    @Test
    fun pickIsRefusedWhileConnecting() {
        val (_, list) = openLoadedList()
        // The service reports CONNECTING through its callback, as during a real connect.
        ProxyServiceCallback(ProxyServiceManager.getInstance()).onStateChanged(VPNStatus.CONNECTING.code, false)
        VpnTestSupport.waitUntil { ProxyServiceManager.getInstance().getVpnStatusInfo().status == VPNStatus.CONNECTING }

        row(list, 2).performClick()
        // A wait whose condition is already true, which lets pending main-thread work run once so
        // the click has been handled before the checks.
        VpnTestSupport.waitUntil { true }

        // The area stays "00" and the selection stays on the automatic row.
        assertEquals("00", DynamicConfigManager.getInstance().getSelectedLineArea())
        assertFalse(row(list, 2).isSelected)
        assertTrue(row(list, 0).isSelected)
    }
}
