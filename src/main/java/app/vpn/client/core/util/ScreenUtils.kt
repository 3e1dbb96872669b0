/*
 * Reads the application's current configuration on each call, so the answer follows configuration
 * changes.
 */
package app.vpn.client.core.util

import com.valtavo.logic.core.application.ADFreeBaseApplication

object ScreenUtils {
    /** A screen whose shorter side is at least 600 dp. */
    fun isTablet(): Boolean = ADFreeBaseApplication.INSTANCE.resources.configuration.smallestScreenWidthDp >= 600
}
