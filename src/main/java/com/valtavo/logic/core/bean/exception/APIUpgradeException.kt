package com.valtavo.logic.core.bean.exception

import app.resources.UpdateInfoResponse

/**
 * The API asks for a newer app version; upgradeInfo says where to get it.
 */
class APIUpgradeException(
    val httpCode: Int?,
    val serverCode: Int?,
    val upgradeInfo: UpdateInfoResponse
) : BaseException(serverCode ?: httpCode ?: -11, upgradeInfo.desc?.takeIf { it.isNotEmpty() } ?: "upgrade required")
