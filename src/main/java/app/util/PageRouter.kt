/*
 * Routes the home screen's customer-support request to CustomerSupport.open after logging where it
 * came from. A context that is not an activity is ignored without a log line.
 */
package app.util

import android.app.Activity
import android.content.Context
import app.resources.AppDiagnostics
import lib.logic.app.base.util.CustomerSupport

/**
 * Pages the home screen opens outside its own fragment.
 */
object PageRouter {

    /**
     * Opens customer support through the same routine as the splash screen. Needs an activity.
     */
    fun openCustomerService(context: Context, fromHome: Boolean) {
        val activity = context as? Activity ?: return
        AppDiagnostics.log("open customer service, fromHome=$fromHome")
        CustomerSupport.open(activity)
    }
}
