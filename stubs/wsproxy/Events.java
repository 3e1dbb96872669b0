// Stand-in for the VPN tunnel engine's wsproxy.Events (engine events: a state name and an info
// text, e.g. a crash report).
package wsproxy;

public interface Events {
    void onEvent(String state, String info);
}
