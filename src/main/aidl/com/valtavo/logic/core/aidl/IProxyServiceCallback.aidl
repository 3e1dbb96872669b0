package com.valtavo.logic.core.aidl;

// Events the VPN service (ProxyService, :proxy process) sends back to ProxyServiceManager.
interface IProxyServiceCallback {
    // state is a VPNStatus code; unSupport marks a connection to a country the app does not serve.
    void onStateChanged(int state, boolean unSupport);
    void onDealSucceed(String status, String jsonStr);
    void onDealFailed(String status, String jsonStr);
    void onStartProxyResult(boolean update, boolean result, String linkInfo, String errorMsg);
    void onVPNTrafficUpdated(long rxBytes, long txBytes);
    // Time left of the session, in seconds.
    void onVPNTimerLeftChanged(long seconds);
}
