package app.vpn.proxy.manager

import android.app.Activity
import android.view.View
import app.vpn.dialog.VpnExtendDialog
import com.norroro.thumb.up.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VpnExtendDialogTest {

    @Test
    fun theExtendButtonExtendsAndTheCancelButtonCancels() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        val dialog = VpnExtendDialog(activity, object : VpnExtendDialog.Callback {
            override fun onCancelClick() { clicks.add("cancel") }
            override fun onExtendClick() { clicks.add("extend") }
        })
        dialog.findViewById<View>(R.id.li_extend_vpn)!!.performClick()
        dialog.findViewById<View>(R.id.btn_cancel)!!.performClick()
        assertEquals(listOf("extend", "cancel"), clicks)
    }
}
