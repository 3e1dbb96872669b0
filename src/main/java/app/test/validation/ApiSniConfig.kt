package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue

/** Remote key api_sni; the app reads no field of it. */
class ApiSniConfig : ConfigValue()
