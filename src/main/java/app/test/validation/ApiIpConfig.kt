/*
 * Carries the API address list plus static checks that throw IllegalArgumentException, through
 * require, when a string fails.
 */
package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue

/**
 * Remote key api_ip: addresses the API may be reached at. The checks throw to reject an entry;
 * FormatCheckFunction, LengthCheckFunction and NonEmptyCheckFunction apply them.
 */
class ApiIpConfig(
    val ips: List<String>? = null,
) : ConfigValue() {

    companion object {
        private val IPV4 = Regex("""^((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)$""")

        @JvmStatic
        fun checkNonEmpty(value: String?) {
            require(!value.isNullOrBlank()) { "api ip is empty" }
        }

        @JvmStatic
        fun checkLength(value: String?) {
            require(value != null && value.length in 7..15) { "api ip length out of range: $value" }
        }

        @JvmStatic
        fun checkFormat(value: String?) {
            require(value != null && IPV4.matches(value)) { "api ip format error: $value" }
        }
    }
}
