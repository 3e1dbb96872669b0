/*
 * Logs the target position and subscribes to extendByRewardAd. target is only logged, and empty
 * handlers drop both the result and any error.
 */
package app.vpn.lib.common.util

import app.resources.AppLog
import app.vpn.proxy.manager.ProxyServiceManager
import com.valtavo.logic.core.bean.ads.enums.AdPosition

object VpnActionHelper {
    /** Extends the session by a rewarded ad (the time is added once the reward is earned). */
    fun startExtend(target: AdPosition) {
        AppLog.d("VpnActionHelper", "startExtend: target=$target")
        ProxyServiceManager.getInstance().extendByRewardAd().subscribe({ }, { })
    }
}
