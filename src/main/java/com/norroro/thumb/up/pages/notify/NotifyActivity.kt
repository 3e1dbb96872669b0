/*
 * Shows the notification screen by hosting one NotifyFragment in the root container. initFragment
 * reuses a fragment the manager already holds there, or adds a new one only when none is found,
 * and keeps whichever instance it has in the fragment field.
 */
package com.norroro.thumb.up.pages.notify

import android.os.Bundle
import app.notify.NotifyFragment
import com.norroro.thumb.up.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import app.resources.AppDiagnostics
import app.core.module.main.util.FragmentNavigator

/**
 * desc：Notification 通知
 */
class NotifyActivity : BaseSwipeBackActivity() {

    var fragment: NotifyFragment? = null

    override fun getLayoutId() = R.layout.activity_main_thumb_lite

    override fun initFragment(savedInstanceState: Bundle?) {
        // A fragment of another type in the container casts to null, which also leads to adding a
        // new one.
        fragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? NotifyFragment
        AppDiagnostics.logger.log("load NotifyFragment")
        if (fragment == null) {
            val frameView = NotifyFragment()
            FragmentNavigator.addFragment(
                supportFragmentManager,
                frameView, R.id.fl_root_layout
            )
            fragment = frameView
        }
    }

}
