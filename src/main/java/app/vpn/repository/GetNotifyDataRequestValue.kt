/*
 * Request flag that picks a remote refresh over locally stored notify data.
 */
package app.vpn.repository

import app.vpn.repository.request.BaseRequestValue

data class GetNotifyDataRequestValue(
    override val isRefreshFromRemote: Boolean,
) : BaseRequestValue(isRefreshFromRemote)
