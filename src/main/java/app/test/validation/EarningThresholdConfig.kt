package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue

/** Remote key ad_earning_threshold: micros of ad earning gathered before ad_valuable is sent. */
class EarningThresholdConfig(
    val threshold: Long? = null,
) : ConfigValue()
