package com.valtavo.logic.core.aidl;

import com.valtavo.logic.core.aidl.IProxyServiceCallback;

// The VPN service (ProxyService, :proxy process) as ProxyServiceManager drives it.
interface IProxyService {
    void addServiceAliveLimitInSeconds(long step);
    boolean getIsBoost();
    String getLinkInfo();
    long getServiceAliveLimitInSeconds();
    int getState();
    // The start config (VpnStartConfig) as JSON.
    String getVPNStartConfig();
    // The manager passes its VpnStartConfig: the smart-mode flag, the VPN token (the engine's
    // server hostname), the protocol (the engine's path), the line's area code and the initial
    // session length in seconds; update is true for a reconfiguration of a running session.
    void start(String startStyle, boolean isSmartMode, String token, String protocol,
            String lineAreaCode, long initAliveSeconds, boolean isBoost, boolean update);
    void stop(String stopStyle);
    void registerCallback(IProxyServiceCallback callback);
    void setADShowingNumber(int num);
    void setLogLevel(long logLevel);
    void unregisterCallback(IProxyServiceCallback callback);
    void updateAccount(String gid, String rid);
}
