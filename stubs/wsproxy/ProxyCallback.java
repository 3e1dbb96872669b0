// Stand-in for the VPN tunnel engine's wsproxy.ProxyCallback (results, state changes and traffic
// reported by the engine to the service).
package wsproxy;

public interface ProxyCallback {
    void onDealSucceed(String status, String json);

    void onDealFailed(String status, String json);

    void onStateChanged(String current, String old);

    void onTrafficUpdated(long tcpRead, long tcpWrite, long udpRead, long udpWrite);
}
