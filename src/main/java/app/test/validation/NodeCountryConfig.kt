/*
 * Parsed remote value whose location string location() returns as is, or null when absent.
 */
package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue

/** Remote key connect_node_country: the line area new users start with ("auto" = automatic). */
class NodeCountryConfig(
    private val location: String? = null,
) : ConfigValue() {
    fun location(): String? = location
}
