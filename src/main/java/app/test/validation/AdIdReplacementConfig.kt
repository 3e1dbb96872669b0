package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue

/** Remote key ad_adid_replacement; the app reads no field of it. */
class AdIdReplacementConfig : ConfigValue()
