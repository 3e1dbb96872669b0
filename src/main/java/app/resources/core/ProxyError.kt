/*
 * Parses an error document with Gson into a code plus an optional data.upgrade. The upgrade's
 * minVersion and downloadUrl fields also accept snake_case keys, and empty or malformed input
 * yields null.
 */
package app.resources.core

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The engine's failure report (the JSON of a failed deal): its error code and, for code 110, the
 * lowest app version the engine accepts and where to get it.
 */
class ProxyError(val code: Int? = null, val data: Data? = null) {
    /**
     * Every parameter of these classes has a default, so Kotlin emits a no-argument constructor
     * for Gson, and a missing key keeps its default. For example, {"code":110} gives data null.
     */
    class Data(val upgrade: Upgrade? = null)

    class Upgrade(
        @SerializedName(value = "minVersion", alternate = ["min_version"]) val minVersion: String = "",
        @SerializedName(value = "downloadUrl", alternate = ["download_url"]) val downloadUrl: String = ""
    )

    companion object {
        /** Null for an empty or malformed text. */
        fun fromJson(json: String?): ProxyError? {
            if (json.isNullOrEmpty()) return null
            return try {
                Gson().fromJson(json, ProxyError::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
