/*
 * Shows the log screen by hosting one ShowLogFragment in the root container. initFragment reuses a
 * fragment the manager already holds there, or adds a new one only when none is found, and keeps
 * whichever instance it has in the fragment field.
 */
package com.norroro.thumb.up.pages.log

import android.os.Bundle
import app.showlog.ShowLogFragment
import com.norroro.thumb.up.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import app.resources.AppDiagnostics
import app.core.module.main.util.FragmentNavigator

class ShowLogMsgActivity : BaseSwipeBackActivity() {

    var fragment: ShowLogFragment? = null

    override fun getLayoutId() = R.layout.activity_main_thumb_lite

    override fun initFragment(savedInstanceState: Bundle?) {
        // A fragment of another type in the container casts to null, which also leads to adding a
        // new one.
        fragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? ShowLogFragment
        AppDiagnostics.logger.log("load ShowLogMsgFragment")
        if (fragment == null) {
            val frameView = ShowLogFragment()
            FragmentNavigator.addFragment(
                supportFragmentManager,
                frameView, R.id.fl_root_layout
            )
            fragment = frameView
        }
    }



}
