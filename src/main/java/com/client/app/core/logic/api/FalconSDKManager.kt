/*
 * Reads the version of the cached line list for the line API, through one shared instance.
 */
package com.client.app.core.logic.api

import app.vpn.repository.local.LineLocalDataSource
import io.reactivex.rxjava3.core.Observable

/** What the line API needs to know of the local state. */
class FalconSDKManager private constructor() {

    /** Version of the locally cached line list, "" when none is cached. */
    fun getNodesVersion(): Observable<String> {
        // fromCallable reads the cache at each subscription, not when the Observable is built.
        return Observable.fromCallable { LineLocalDataSource.getInstance().getCachedLines()?.version ?: "" }
    }

    companion object {
        private val sInstance = FalconSDKManager()

        @JvmStatic
        fun getInstance(): FalconSDKManager = sInstance
    }
}
