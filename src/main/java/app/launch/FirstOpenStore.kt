/*
 * Stores the first-open time on the first read and reports it for the next 24 hours. For example,
 * a first read at T stores T; a read at T+23 h returns T, and one at T+25 h returns null.
 */
package app.launch

import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * When the app was first opened. The time is stored on the first read; for the first 24 hours
 * after it the install counts as a first open.
 */
object FirstOpenStore {
    private const val KEY_FIRST_OPEN_TIME = "KEY_FIRST_OPEN_TIME"
    private const val FIRST_OPEN_WINDOW_MS = 24 * 60 * 60 * 1000L

    /** The first-open time (epoch ms) while still within the first-open day, else null. */
    fun firstOpenInfo(): Any? {
        val store = ADFreeBaseApplication.getPreferences()
        var firstOpen = store.getLong(KEY_FIRST_OPEN_TIME, 0L)
        // 0 means nothing was stored yet.
        if (firstOpen == 0L) {
            firstOpen = System.currentTimeMillis()
            store.putLong(KEY_FIRST_OPEN_TIME, firstOpen)
        }
        return if (System.currentTimeMillis() - firstOpen < FIRST_OPEN_WINDOW_MS) firstOpen else null
    }
}
