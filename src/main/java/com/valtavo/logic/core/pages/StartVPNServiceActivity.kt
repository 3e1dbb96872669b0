/*
 * A near-invisible activity that works only in the main process. If the saved preference says the
 * user last connected manually and the VPN is not connected, connecting or stopping, it starts the
 * VPN automatically. It finishes itself in every case.
 */
package com.valtavo.logic.core.pages

import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNStatus
import app.vpn.proxy.manager.ProxyServiceManager
import app.resources.AppLog
import app.resources.ProcessUtils

class StartVPNServiceActivity : AppCompatActivity() {

    fun getFreeApp(): ADFreeBaseApplication {
        return application as ADFreeBaseApplication
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pins the window to the top-left corner at one pixel square; the edited attributes must
        // be assigned back to the window to take effect.
        window.setGravity(Gravity.START or Gravity.TOP)
        val params = window.attributes
        params.x = 0
        params.y = 0
        params.height = 1
        params.width = 1
        window.attributes = params
        AppLog.log("StartVPNServiceActivity", "StartServiceActivity life process = ${ProcessUtils.getProcessName()}")

        if (!getFreeApp().isMainProcess()) {
            //如果不是主进程直接 finish
            this.finish()
            return
        }
        val preferences = ADFreeBaseApplication.getPreferences()
        // The second argument is the default, used when the key is absent.
        val manualDisconnect =
            preferences.getString("manual_disconnect_sdk", "manualDisconnect")
        val vpnStatusInfo = ProxyServiceManager.getInstance().getVpnStatusInfo()
        // Compared without regard to case; when the key is absent the default never matches, so no
        // start happens.
        if (manualDisconnect.equals("manualConnect", ignoreCase = true) &&
            vpnStatusInfo.state != VPNStatus.CONNECTED &&
            vpnStatusInfo.state != VPNStatus.CONNECTING &&
            vpnStatusInfo.state != VPNStatus.STOPPING
        ) {
            // Both callbacks are empty, so the outcome and any error are ignored. The returned
            // subscription is not kept, so finishing the activity does not cancel the start.
            ProxyServiceManager.getInstance()
                .startVpnObservable(VPNActionStartStyle.AUTO)
                .subscribe({ }, { })
        }
        this.finish()
    }
}
