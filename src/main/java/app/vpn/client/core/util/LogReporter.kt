/*
 * The gid is read and turned into text at call time, so later reports carry whatever value it had
 * then.
 */
package app.vpn.client.core.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valtavo.logic.core.application.ADFreeBaseApplication

object LogReporter {
    /** Tags the crash reports that follow with the account's gid. */
    fun prepare() {
        FirebaseCrashlytics.getInstance().setUserId(ADFreeBaseApplication.INSTANCE.getGid().toString())
    }
}
