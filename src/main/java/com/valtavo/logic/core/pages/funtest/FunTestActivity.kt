/*
 * Hosts a FunTestFragment in fl_root_layout and passes each intent the activity handles on to that
 * fragment.
 */
package com.valtavo.logic.core.pages.funtest

import android.content.Intent
import android.os.Bundle
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import app.resources.IdRes
import app.resources.LayoutRes
import app.debug.funtest.FunTestFragment
import app.core.module.main.util.FragmentNavigator

class FunTestActivity : BaseSwipeBackActivity() {

    var testFragment: FunTestFragment? = null

    override fun getLayoutId(): Int? {
        return LayoutRes.activity_fun_test
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // After the activity is recreated, the fragment manager may already hold the restored
        // fragment; reusing it avoids adding a second copy.
        testFragment = supportFragmentManager.findFragmentById(IdRes.fl_root_layout) as? FunTestFragment
        if (testFragment == null) {
            val fragment = FunTestFragment()
            FragmentNavigator.addFragment(supportFragmentManager, fragment, IdRes.fl_root_layout)
            testFragment = fragment
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        // If no fragment is held, the intent is ignored here after the base class has handled it.
        testFragment?.handleIntent(intent)
    }

}
