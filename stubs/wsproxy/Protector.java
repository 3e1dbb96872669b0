// Stand-in for the VPN tunnel engine's wsproxy.Protector (the service keeps the engine's own
// sockets outside the tunnel through it).
package wsproxy;

public interface Protector {
    String localAddr();

    boolean protectFd(int fd);
}
