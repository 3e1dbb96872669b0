/*
 * Holds one shared instance that reads and writes nothing.
 */
package app.vpn.repository.local

/** Settings are not kept locally (SettingsRepository reads the remote source only). */
class SettingsLocalDataSource private constructor() {
    companion object {
        private val sInstance = SettingsLocalDataSource()

        @JvmStatic
        fun getInstance(): SettingsLocalDataSource = sInstance
    }
}
