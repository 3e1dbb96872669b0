/*
 * Shows the server-node selection screen by hosting one SelectLineFragment in the root container.
 * initFragment reuses or creates that fragment and keeps it in the fragment field. Later intents
 * reach the activity through handleNewIntent and are passed on to that fragment. The toolbar home
 * button starts HomeActivity as a fresh task.
 */
package com.norroro.thumb.up.pages.line

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.home.HomeActivity
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import app.select.line.SelectLineFragment
import app.resources.AppDiagnostics
import app.core.module.main.util.FragmentNavigator

/**
 * desc：选择服务器节点页
 */
class SelectLineActivity : BaseSwipeBackActivity() {

    /**
     * Set by initFragment; until then it is null and handleNewIntent forwards nothing.
     */
    var fragment: SelectLineFragment? = null

    override fun getLayoutId() = R.layout.activity_main_thumb_lite

    override fun initFragment(savedInstanceState: Bundle?) {
        // Reusing a fragment the manager already holds keeps a recreated activity from adding a
        // second copy; a fragment of another type there casts to null, so a new one is added.
        fragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? SelectLineFragment
        AppDiagnostics.logger.log("load SelectLineFragment")
        if (fragment == null) {
            val selectLineFrame = SelectLineFragment()
            FragmentNavigator.addFragment(
                supportFragmentManager,
                selectLineFrame, R.id.fl_root_layout
            )
            fragment = selectLineFrame
        }
    }

    override fun handleNewIntent(intent: Intent?) {
        super.handleNewIntent(intent)
        fragment?.handleIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val intent = Intent(this, HomeActivity::class.java)
            // With NEW_TASK, CLEAR_TASK empties the task HomeActivity is launched into before it
            // starts, so HomeActivity becomes that task's root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)// 清空栈
            // The start is tried only when some activity resolves the intent; a failure to start
            // is logged and then ignored.
            if (intent.resolveActivity(packageManager) != null) {
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    AppDiagnostics.logger.log("startActivity Unexpected Exception caught: $e")
                }
            }
        }
        // Default handling still runs for every item, home included, after any restart above.
        return super.onOptionsItemSelected(item)
    }




}
