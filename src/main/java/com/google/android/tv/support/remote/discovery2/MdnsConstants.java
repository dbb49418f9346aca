package com.google.android.tv.support.remote.discovery2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * A class that defines various constants used by mDNS.
 */
final class MdnsConstants {

    // Public constants

    /**
     * The UTF-8 charset.
     */
    public static final Charset UTF8_CHARSET;

    /**
     * The IANA assigned multicast group for mDNS.
     */
    public static final InetAddress MDNS_ADDRESS;

    // Static initializer

    static {
        Charset s;
        try {
            // Stays null if the lookup fails; readers and writers use this charset directly.
            s = Charset.forName("UTF-8");
        } catch (IllegalCharsetNameException|UnsupportedCharsetException e) {
            s = null;
        }
        UTF8_CHARSET = s;
        InetAddress addr;
        try {
            // A numeric literal, so parsing needs no name lookup.
            addr = InetAddress.getByName("224.0.0.251");
        } catch (UnknownHostException e) {
            addr = null;
        }
        MDNS_ADDRESS = addr;
    }
}
