/*
 * Data class carrying only the refresh flag through to BaseRequestValue; equality and copy cover
 * just that flag.
 */
package app.vpn.repository

import app.vpn.repository.request.BaseRequestValue

/** Account load request; no installed-apps list is gathered, so getApps() is null. */
data class AccountRequestValue(
    override val isRefreshFromRemote: Boolean,
) : BaseRequestValue(isRefreshFromRemote) {
    fun getApps(): List<String>? = null
}
