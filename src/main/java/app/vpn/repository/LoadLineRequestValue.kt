package app.vpn.repository

import app.vpn.repository.request.BaseRequestValue

/**
 * <pre>
 *     desc   : 加载专线请求对象
 * </pre>
 */
data class LoadLineRequestValue(
    override val isRefreshFromRemote: Boolean,
) : BaseRequestValue(isRefreshFromRemote)
