/*
 * Parsed remote value with the field global_stream_mode, which mode() returns as null when none
 * was parsed.
 */
package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue
import com.google.gson.annotations.SerializedName

/** Remote key connect_link_type: the global stream mode new users start with. */
class LinkTypeConfig(
    @SerializedName("global_stream_mode")
    private val globalStreamMode: Boolean? = null,
) : ConfigValue() {
    fun mode(): Boolean? = globalStreamMode
}
