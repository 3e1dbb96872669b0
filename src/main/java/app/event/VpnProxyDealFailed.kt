/*
 * An event holding a proxy failure's status, error code and optional detail.
 */
package app.event

import app.resources.core.ProxyError

class VpnProxyDealFailed(val status: String, val errorCode: Int, val detail: ProxyError?) :
    EventMessage(EventType.ON_VPN_PROXY_DEAL_FAILED, "")
