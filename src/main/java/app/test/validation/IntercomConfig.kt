/*
 * Parsed remote flag show, read through isShow(). The constructor default is false.
 */
package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue

/** Remote key client_show_intercom: whether the in-app support chat is offered. */
class IntercomConfig(
    private val show: Boolean = false,
) : ConfigValue() {
    fun isShow(): Boolean = show
}
