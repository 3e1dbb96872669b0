package app.vpn.repository

import app.vpn.client.core.model.ApiDialogModels

/** Where an uploaded log was stored, with the server's message and dialog. */
class UploadLogResult(
    val logId: String?,
    val logUrl: String?,
    val message: String? = null,
    val dialogInfo: ApiDialogModels.ApiDialogInfo? = null
)
