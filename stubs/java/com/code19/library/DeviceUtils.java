// Stand-in for code19 AndroidUtils' DeviceUtils (com.code19.library), written from its callers (not the library's code).
package com.code19.library;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The device's first non-loopback IPv4 address, or "" when it has none. */
    public static String getIP(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "";
    }
}
