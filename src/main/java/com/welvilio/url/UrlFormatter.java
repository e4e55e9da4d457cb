package com.welvilio.url;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns a request url into the text stored with a timed network call: "url@ip@timeMs". Looking up
 * the host's address may block, which is why callers on the main thread hand this to a worker;
 * addresses are cached per host.
 */
public final class UrlFormatter {
    private static final UrlFormatter instance = new UrlFormatter();
    private final ConcurrentHashMap<String, String> hostAddresses = new ConcurrentHashMap<String, String>();

    private UrlFormatter() {
    }

    public static UrlFormatter getInstance() {
        return instance;
    }

    public final String format(URL url, long timeMs) {
        if (url == null) {
            return "";
        }
        return url.toString() + "@" + resolve(url.getHost()) + "@" + timeMs;
    }

    public final String format(URI uri, long timeMs) {
        if (uri == null) {
            return "";
        }
        return uri.toString() + "@" + resolve(uri.getHost()) + "@" + timeMs;
    }

    public final void clearCache() {
        hostAddresses.clear();
    }

    /**
     * Called when interaction tracking stops; the cache is dropped with it.
     */
    public final void release() {
        hostAddresses.clear();
    }

    private String resolve(String host) {
        if (host == null || host.length() == 0) {
            return "";
        }
        String address = hostAddresses.get(host);
        if (address == null) {
            try {
                address = InetAddress.getByName(host).getHostAddress();
            } catch (Exception e) {
                address = "";
            }
            hostAddresses.put(host, address);
        }
        return address;
    }
}
