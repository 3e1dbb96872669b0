/*
 * Reads the current network's DNS server addresses from ConnectivityManager as a one-shot
 * Observable, doing the work at subscription.
 */
package com.valtavo.logic.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable

/**
 * The DNS servers of the device's current network.
 */
object DnsReader {

    /** Emits the servers' addresses, an empty list when none are known. */
    fun readDnsServers(): Observable<List<String>> {
        return Observable.fromCallable {
            val connectivity = ADFreeBaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetwork needs Android 6 (API 23), so older devices always get an empty list.
            val network = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) connectivity.activeNetwork else null
            val properties = if (network != null) connectivity.getLinkProperties(network) else null
            // Addresses with no host text are dropped.
            properties?.dnsServers?.mapNotNull { it.hostAddress } ?: emptyList()
        }
    }
}
