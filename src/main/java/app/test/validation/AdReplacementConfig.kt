package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue

/** Remote key ad_ad_replacement; the app reads no field of it. */
class AdReplacementConfig : ConfigValue()
