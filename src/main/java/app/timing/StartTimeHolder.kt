/*
 * A single volatile slot holding the last setLoginStartTime value, visible to reads on any thread
 * and null until first set.
 */
package app.timing

/**
 * The time the first login started (set by InstallTracker), read when the login result is
 * reported.
 */
object StartTimeHolder {
    @Volatile
    private var loginStartTime: Long? = null

    fun setLoginStartTime(timeMillis: Long) {
        loginStartTime = timeMillis
    }

    fun getLoginStartTime(): Long? = loginStartTime
}
