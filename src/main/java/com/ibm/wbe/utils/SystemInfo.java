/*
 * Looks up the local host's name once, when the class loads, and returns that cached value on
 * every call; it stays null if the lookup throws. main prints it.
 */
package com.ibm.wbe.utils;

import java.io.IOException;
import java.net.InetAddress;

public class SystemInfo {
    static String mRevDNSHostname = null;

    static {
        try {
            mRevDNSHostname = InetAddress.getLocalHost().getHostName();
        } catch (IOException lUnused) {
        }
    }

    public static String getReverseDNSName() {
        return mRevDNSHostname;
    }

    public static void main(String[] pArgs) {
        new SystemInfo();
        System.out.println("DNS Name=" + SystemInfo.getReverseDNSName()); //$NON-NLS-1$
    }
}
