/*
 * Hosts one AdTestFragment in R.id.fl_root_layout and passes every new intent on to it.
 */
package com.valtavo.logic.core.pages.adtest

import android.content.Intent
import android.os.Bundle
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import sdk.vpn.free.core.R
import app.adtest.AdTestFragment
import app.core.module.main.util.FragmentNavigator

/**
 * 广告测试Activity
 */
class AdTestActivity : BaseSwipeBackActivity() {

    private var adFragment: AdTestFragment? = null

    override fun getLayoutId(): Int? {
        return R.layout.activity_ad_test
    }

    override fun attachAdFragment(savedInstanceState: Bundle?) {
        // Reuses a fragment the manager already holds, such as after recreation, so a second copy
        // is not added.
        adFragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? AdTestFragment
        if (adFragment == null) {
            val fragment = AdTestFragment()
            FragmentNavigator.addFragment(supportFragmentManager, fragment, R.id.fl_root_layout)
            adFragment = fragment
        }
    }

    override fun handleNewIntent(intent: Intent?) {
        super.handleNewIntent(intent)
        // Skipped while adFragment is still null.
        adFragment?.handleIntent(intent)
    }
}
