/*
 * An event with the ON_VPN_PROXY_DEAL_FAILED_BECAUSE_AD type and empty data.
 */
package app.event

import app.resources.core.ProxyError

class VpnProxyDealFailedBecauseAd(status: String, errorCode: Int, detail: ProxyError?) :
    EventMessage(EventType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_AD, "")
