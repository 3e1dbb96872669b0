/*
 * Build settings as overridable properties with defaults. A subclass must supply isOfficialChannel
 * and may override the rest, except isPremium, which is final and always false. Every property is
 * a getter, so apiBaseUrl re-reads its resource on each access and strips trailing slashes.
 * isTestMode is true only when the system property thumb.test_mode equals "true", ignoring case.
 */
package app.data

import com.norroro.thumb.up.R
import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * The build's flags and settings. A subclass gives the values of one build.
 */
abstract class AppConfig {
    open val encryptKey: String get() = ""
    open val isApiMonitorEnabled: Boolean get() = false
    open val isFcmEnabled: Boolean get() = true
    open val isLogEnabled: Boolean get() = true

    /** A free build: no purchase is simulated. */
    val isPremium: Boolean get() = false
    open val isAccountRegistered: Boolean get() = false

    /** The distribution-channel flag. */
    abstract val isOfficialChannel: Boolean
    open val isRelease: Boolean get() = true
    open val appsFlyerDevKey: String get() = ""
    open val admobApplicationId: String? get() = null
    open val lineDataKey: String get() = "line_data"
    open val emailAddress: String get() = ""

    /** scheme://host[:port] of the API, from the string resource api_base_url. */
    open val apiBaseUrl: String
        get() = ADFreeBaseApplication.INSTANCE.getString(R.string.api_base_url).trimEnd('/')

    /** Test pages (ad test, function test) are listed only when the JVM/system property thumb.test_mode is true. */
    open fun isTestMode(): Boolean = java.lang.Boolean.getBoolean("thumb.test_mode")
}
