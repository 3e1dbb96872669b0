/*
 * Test helpers that wait for app start-up and for main-thread results at the home tests' pace: a
 * 15 s limit with 20 ms sleeps between checks.
 */
package app.analytics.vpn

import app.vpn.proxy.manager.VpnTestSupport

/**
 * The home tests' pace of VpnTestSupport's waits: the main looper runs with its clock standing,
 * 20 ms of sleep a turn; app init and use cases work on io threads and hand their results to the
 * main thread.
 */
fun awaitMain(done: () -> Boolean) = VpnTestSupport.waitUntil(15000, stepMs = 0, sleepMs = 20, done = done)

fun awaitAppInit() {
    VpnTestSupport.restartEventBusMainPoster()
    VpnTestSupport.initApp(15000, stepMs = 0, sleepMs = 20)
}
