/*
 * Hosts the home screen's single HomeFragment in fl_root_layout and forwards base-class hooks to
 * it: onCreateRight starts the VPN service through it and onHandleNewIntent hands it new intents.
 * onStop and onRestart work as a pair, recording whether the whole app left the foreground and
 * launching the hot-start contract once on return.
 */
package com.norroro.thumb.up.pages.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import app.analytics.vpn.HomeFragment
import app.resources.AppDiagnostics
import app.core.module.main.util.FragmentNavigator
import app.page.dialog.VpnConnectContract
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.norroro.thumb.up.R
import com.valtavo.logic.core.pages.home.HomeBaseActivity

class HomeActivity : HomeBaseActivity() {

    private var homeFragment: HomeFragment? = null
    private var wentToBackground = false

    // Back from the background, the app's hot-start screen (HotGuideActivity) opens over home.
    private val hotStart = registerForActivityResult(VpnConnectContract()) { }

    override fun getLayoutId(): Int? {
        return R.layout.activity_main_thumb_lite
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setOptionEnabled(false)
        // After recreation the fragment manager may already hold a restored HomeFragment; reusing
        // it avoids stacking a second copy in the same container.
        homeFragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? HomeFragment
        AppDiagnostics.log("load HomeFragment")
        if (homeFragment == null) {
            val target = HomeFragment()
            FragmentNavigator.addFragment(supportFragmentManager, target, R.id.fl_root_layout)
            homeFragment = target
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateRight() {
        super.onCreateRight()
        // homeFragment stays null until onInit has run, so this call is skipped before then.
        homeFragment?.initVpnService()
    }

    override fun onStop() {
        super.onStop()
        // The app went to the background when no activity of it is started any more.
        wentToBackground = !ADFreeBaseApplication.sIsForeground
    }

    override fun onRestart() {
        super.onRestart()
        if (wentToBackground) {
            // The flag is cleared before launching, so a later restart without a new trip to the
            // background launches nothing.
            wentToBackground = false
            hotStart.launch(Unit)
        }
    }

    override fun onHandleNewIntent(intent: Intent?) {
        super.onHandleNewIntent(intent)
        homeFragment?.handleIntent(intent)
    }
}
