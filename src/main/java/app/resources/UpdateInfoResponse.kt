/*
 * Gson maps the version, download_url, title, desc and notice keys onto mutable fields. fromJson
 * turns null, empty or malformed text into null instead of throwing.
 */
package app.resources

import app.vpn.client.core.model.ApiDialogModels
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/** A newer app version: where to get it and what to tell the user; also the `upgrade` object of an API answer. */
class UpdateInfoResponse {
    @SerializedName("version")
    var version: String = ""
    @SerializedName("download_url")
    var downloadUrl: String = ""
    @SerializedName("title")
    var title: String? = null
    @SerializedName("desc")
    var desc: String? = null
    @SerializedName("notice")
    var notice: ApiDialogModels.ApiDialogInfo? = null

    companion object {
        /** Null for empty or unreadable text. */
        @JvmStatic
        fun fromJson(json: String?): UpdateInfoResponse? {
            if (json.isNullOrEmpty()) return null
            return try {
                // The class has a no-argument constructor, so Gson runs the field initializers,
                // and a missing version or download_url key leaves an empty string.
                Gson().fromJson(json, UpdateInfoResponse::class.java)
            } catch (e: RuntimeException) {
                null
            }
        }
    }
}
