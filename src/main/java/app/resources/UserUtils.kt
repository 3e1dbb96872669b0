/*
 * Writes the application's current gid and rid to the diagnostics log; it only reads them and
 * changes nothing.
 */
package app.resources

import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * Refreshes the user record kept in the diagnostics file after the account changed.
 */
object UserUtils {
    fun refresh() {
        val app = ADFreeBaseApplication.INSTANCE
        AppDiagnostics.log("user refreshed: gid=${app.getGid()} rid=${app.getRid()}")
    }
}
