/*
 * Wraps one read of the bound service's link info in an Observable that repeats the read on the IO
 * scheduler for each subscription.
 */
package app.util

import app.vpn.proxy.manager.ProxyServiceManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The running VPN session's link info, as the service reports it.
 */
object ProxyLinkRepository {

    /** Emits the service's link info text; fails when no service is bound or it has none. */
    fun queryLink(): Observable<String> {
        return Observable.fromCallable {
            ProxyServiceManager.getProxyService(ProxyServiceManager.getInstance())?.linkInfo
                ?: throw IllegalStateException("no link info")
        }.subscribeOn(Schedulers.io())
    }
}
