// Stand-in for the VPN tunnel engine's wsproxy.TunController (the service's tun device as the
// engine drives it).
package wsproxy;

public interface TunController {
    boolean start(String address, String dns);

    long getAndroidTunFD();

    byte[] read(long client);

    void write(byte[] buffer, long client);

    boolean stop();
}
