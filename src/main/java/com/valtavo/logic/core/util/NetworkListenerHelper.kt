/*
 * Reads the default network into a NetworkState and tells registered listeners when it changes.
 * stateOf builds every state and records it in lastState; readState feeds it the active network,
 * and the system callback feeds it the network it reports. The first addListener registers one
 * callback that fans changes out to all listeners, and waitVPNConnectedAsync polls readState.
 */
package com.valtavo.logic.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The device's current (default) network as ConnectivityManager reports it, and its changes.
 */
class NetworkListenerHelper private constructor() {

    /**
     * @param typeName "TYPE_WIFI", "TYPE_MOBILE", "TYPE_ETHERNET", "TYPE_VPN", … or "TYPE_NONE"
     */
    class NetworkState(
        val network: Network?,
        val isVpnNetwork: Boolean?,
        val typeName: String,
        val isMetered: Boolean,
        private val available: Boolean
    ) {
        fun isAvailable(): Boolean = available

        override fun toString(): String {
            return "NetworkState[network=$network typeName=$typeName isVpnNetwork=$isVpnNetwork isMetered=$isMetered available=$available]"
        }
    }

    abstract class OnNetworkChangeListener {
        abstract fun onNetworkChanged(networkState: NetworkState)
    }

    /**
     * Copy-on-write, so callbacks can iterate while listeners are added or removed on other
     * threads.
     */
    private val listeners = CopyOnWriteArrayList<OnNetworkChangeListener>()
    /**
     * Registered by the first addListener on Android 7 and later; removeListener leaves it
     * registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /** The state read last, null before the first read. */
    @Volatile
    var lastState: NetworkState? = null
        private set

    /** Emits the current state once, off the caller's thread. */
    fun currentNetworkState(): Observable<NetworkState> {
        // fromCallable reads the state at subscription, on an io thread.
        return Observable.fromCallable { readState() }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Emits true once the default network is the VPN; fails with a TimeoutException when it is not
     * within [timeoutMs].
     */
    fun waitVPNConnectedAsync(timeoutMs: Long): Observable<Boolean> {
        // Polls every 200 ms from time zero, and take(1) completes on the first VPN reading. With
        // timeoutMs 5000 that is about 25 polls before the TimeoutException.
        return Observable.interval(0L, 200L, TimeUnit.MILLISECONDS, Schedulers.io())
            .map { readState().isVpnNetwork == true }
            .filter { it }
            .take(1)
            .timeout(timeoutMs, TimeUnit.MILLISECONDS, Schedulers.io())
    }

    @Synchronized
    fun addListener(listener: OnNetworkChangeListener) {
        // A listener already present is not added twice.
        listeners.addIfAbsent(listener)
        // registerDefaultNetworkCallback needs Android 7 (API 24), so on older devices listeners
        // are kept but never called.
        if (networkCallback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = notifyListeners(stateOf(network))

                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) =
                    notifyListeners(stateOf(network))

                // The lost network can no longer be read, so the state comes from whatever network
                // is active now.
                override fun onLost(network: Network) = notifyListeners(readState())
            }
            connectivity().registerDefaultNetworkCallback(callback)
            networkCallback = callback
        }
    }

    @Synchronized
    fun removeListener(listener: OnNetworkChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Runs on the thread ConnectivityManager uses for its callbacks, not the main thread.
     */
    private fun notifyListeners(state: NetworkState) {
        for (listener in listeners) {
            listener.onNetworkChanged(state)
        }
    }

    private fun connectivity(): ConnectivityManager {
        return ADFreeBaseApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private fun readState(): NetworkState {
        // Below Android 6 the network is null, so stateOf falls back to activeNetworkInfo.
        val network = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) connectivity().activeNetwork else null
        return stateOf(network)
    }

    @Suppress("DEPRECATION")
    private fun stateOf(network: Network?): NetworkState {
        val cm = connectivity()
        val info = if (network != null) cm.getNetworkInfo(network) else cm.activeNetworkInfo
        val capabilities = if (network != null) cm.getNetworkCapabilities(network) else null
        val typeName = when {
            // Without capabilities the name comes from NetworkInfo: type name "WIFI" gives
            // "TYPE_WIFI", and no info gives "TYPE_NONE".
            capabilities == null -> if (info != null) "TYPE_" + info.typeName.uppercase() else "TYPE_NONE"
            // VPN is checked first, so a VPN network that also lists Wi-Fi or cellular transport
            // reads as TYPE_VPN.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "TYPE_VPN"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "TYPE_WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "TYPE_MOBILE"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "TYPE_ETHERNET"
            else -> "TYPE_OTHER"
        }
        val state = NetworkState(
            network,
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: (info?.type == ConnectivityManager.TYPE_VPN),
            typeName,
            cm.isActiveNetworkMetered,
            info?.isConnected == true
        )
        // Every read, including each poll of waitVPNConnectedAsync, overwrites lastState.
        lastState = state
        return state
    }

    companion object {
        private val sInstance: NetworkListenerHelper by lazy { NetworkListenerHelper() }

        @JvmStatic
        fun getInstance(): NetworkListenerHelper = sInstance
    }
}
