/*
 * Checks the notice page against the notices the server holds: the list shows them in order, and a
 * tap marks one read both in the view and in the stored state. The notices are loaded through the
 * notify use case before the page opens, because the page reads that cache. After the tap, reloads
 * through the same use case show whether the read state was kept, matched by notice number. The
 * API server is stopped after each test.
 */
package app.notify

import account.usecase.NotifyLoadUseCase
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.ads.ServiceLocator
import app.vpn.proxy.manager.VpnTestSupport
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.notify.NotifyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotifyTest {

    @After
    fun stopServer() = ApiServer.stop()

    @Test
    fun listShowsNoticesAndTapMarksTheNoticeRead() {
        VpnTestSupport.startAppLoggedIn(bindRealServices = false, timeoutMs = 15000)
        // Home loads the notices from the server before the page is opened; the page reads them
        // from that cache.
        val served = VpnTestSupport.await(ServiceLocator.getInstance().notifyLoadUseCase.loadNotify(NotifyLoadUseCase.LoadRequest(true)))
        val total = served.items!!.size
        // The test needs at least one notice to tap.
        assertTrue(total > 0)
        val unreadBefore = served.unreadCount

        val activity = Robolectric.buildActivity(NotifyActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.recyclerview_notify)
        // Waits for every notice to be in the adapter and for row 0 to be laid out, because the
        // list fills after setup.
        VpnTestSupport.waitUntil { list.adapter?.itemCount == total && list.findViewHolderForAdapterPosition(0) != null }
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        val firstItem = served.items!![0]
        // Row 0 shows the first served notice's title in tv_notify_type.
        assertEquals(firstItem.title, first.requireViewById<android.widget.TextView>(R.id.tv_notify_type).text.toString())
        // Taken before the tap, because the expected unread count depends on it.
        val wasRead = firstItem.isRead

        first.performClick()
        // The read marker is hidden as soon as the click returns, without a wait.
        assertEquals(View.GONE, first.requireViewById<View>(R.id.img_is_read).visibility)

        // The read state is kept by number: a reload counts the tapped notice as read.
        var reloaded: NotifyLoadUseCase.LoadResult? = null
        // The reload is repeated inside the wait until the tapped notice, found by number, reads
        // as read; the last result stays in reloaded.
        VpnTestSupport.waitUntil {
            reloaded = VpnTestSupport.await(ServiceLocator.getInstance().notifyLoadUseCase.loadNotify(NotifyLoadUseCase.LoadRequest(false)))
            reloaded!!.items!!.first { it.number == firstItem.number }.isRead
        }
        // For example, with 3 unread before: tapping an unread notice leaves 2, and tapping a read
        // one leaves 3.
        assertEquals(if (wasRead) unreadBefore else unreadBefore - 1, reloaded!!.unreadCount)
    }
}
