/*
 * Holds this build's constructor-supplied settings as a data class on top of AppConfig, and fixes
 * two AppConfig values: isOfficialChannel is always true, and admobApplicationId returns
 * adAppId6Target.
 */
package app.resources.config

import app.data.AppConfig

/**
 * This build's config (the free app, official channel).
 */
data class FreeAppConfig(
    val packageName: String,
    val useDomain: Boolean,
    val adAppId: String,
    val freeAppId: String,
    val freeUrl: String,
    val freeImg: String,
    val adAppId6: String,
    val adConfigUrlNew: String,
    val adConfigUrl: String,
    val defUse6: Boolean,
    val adAppId6Target: String,
    val defBuyLife6: Boolean,
    val defPro6: Boolean,
    val defAdSdkVerOpen6: Boolean,
    val defAdGraphic6: String,
    val defAdOpenBlacklist6: String,
    val showJuhePrivacyInAboutPage: Boolean,
    override val emailAddress: String
) : AppConfig() {
    override val isOfficialChannel: Boolean get() = true
    /**
     * The getter reads the property on each access, so it follows whatever adAppId6Target was
     * given to the constructor or to copy.
     */
    override val admobApplicationId: String? get() = adAppId6Target
}
