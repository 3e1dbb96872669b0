/*
 * Maps each Remote Config key to the config class its JSON text is read into, and reads them all
 * at once. parseFrom walks every key in declaration order, parses its text with Gson and keeps
 * only the values that parse. getAllConfigs runs it on the shared Remote Config instance, and
 * getDefaults returns the raw text of each key.
 */
package com.valtavo.logic.core.bean.firebaseconfig

import app.test.validation.AdIdReplacementConfig
import app.test.validation.AdLoadConfig
import app.test.validation.AdReplacementConfig
import app.test.validation.AdTimeoutConfig
import app.test.validation.AdWaterfallConfig
import app.test.validation.ApiIpConfig
import app.test.validation.ApiSniConfig
import app.test.validation.EarningThresholdConfig
import app.test.validation.IntercomConfig
import app.test.validation.LinkTypeConfig
import app.test.validation.NodeCountryConfig
import app.test.validation.VpnDurationConfig
import app.vpn.client.main.model.config.base.ConfigValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

/**
 * The remote-config keys (as in res/xml/firebase_remote_config.xml) and the type each key's JSON
 * text is read into.
 */
enum class FirebaseConfigType(val key: String, val valueClass: Class<out ConfigValue>) {
    /**
     * The key must match the Remote Config key exactly, since parseFrom looks each one up by this
     * string.
     */
    CONNECT_NODE_COUNTRY("connect_node_country", NodeCountryConfig::class.java),
    CONNECT_LINK_TYPE("connect_link_type", LinkTypeConfig::class.java),
    CONNECT_VPN_DURATION("connect_vpn_duration", VpnDurationConfig::class.java),
    AD_SHOW_TIMEOUT("ad_show_timeout", AdTimeoutConfig::class.java),
    AD_WATERFALL_TIMEOUT("ad_waterfall_timeout", AdWaterfallConfig::class.java),
    AD_ADID_REPLACEMENT("ad_adid_replacement", AdIdReplacementConfig::class.java),
    AD_AD_REPLACEMENT("ad_ad_replacement", AdReplacementConfig::class.java),
    AD_EARNING_THRESHOLD("ad_earning_threshold", EarningThresholdConfig::class.java),
    AD_LOAD("ad_load", AdLoadConfig::class.java),
    API_IP("api_ip", ApiIpConfig::class.java),
    API_SNI("api_sni", ApiSniConfig::class.java),
    CLIENT_SHOW_INTERCOM("client_show_intercom", IntercomConfig::class.java);

    companion object {
        /** The typed values Remote Config holds now (activated values, else its defaults). */
        fun getAllConfigs(): Map<String, ConfigValue> = parseFrom(FirebaseRemoteConfig.getInstance())

        /**
         * Each key's text read into its type. A key with no text, or text that does not parse,
         * is left out, so its reader falls back to its local default.
         */
        fun parseFrom(remoteConfig: FirebaseRemoteConfig): Map<String, ConfigValue> {
            // One Gson serves every key in the loop.
            val gson = Gson()
            // LinkedHashMap keeps the enum's order, so iteration follows the declaration order
            // above.
            val configs = LinkedHashMap<String, ConfigValue>()
            values().forEach { type ->
                val text = remoteConfig.getString(type.key)
                // Remote Config gives "" for a key with no value, which this test skips along with
                // whitespace-only text.
                if (text.isNotBlank()) {
                    try {
                        // fromJson gives null for the text "null", which let skips, so that key is
                        // left out too.
                        gson.fromJson(text, type.valueClass)?.let { configs[type.key] = it }
                    } catch (e: RuntimeException) {
                        // not this key's JSON shape: left out
                    }
                }
            }
            return configs
        }

        /** Each key's text as Remote Config gives it now (its default until a fetch brings one). */
        fun getDefaults(): Map<String, String> {
            // Unlike parseFrom, every key is present here, with "" when it has no value.
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            return values().associate { it.key to remoteConfig.getString(it.key) }
        }
    }
}
