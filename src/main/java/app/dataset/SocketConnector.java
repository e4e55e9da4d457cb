/*
 * Dials every address of a list at once over non-blocking channels and keeps the first one that
 * connects. connect opens a Selector, registers each pending dial for OP_CONNECT with its list
 * index attached, then waits until one finishes, every dial fails or the timeout runs out. The
 * winner is taken out of pending and returned through ConnectResult. The losers stay in pending
 * with the selector until close() is called, so close() must follow every connect, whether it
 * succeeds or fails.
 */
package app.dataset;

import com.sellalia.utils.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Opens a connection to the first server of an address list that answers.
 * An address entry is "host:port|label|..."; only the text before the first '|' is dialled.
 * All entries are dialled at once; the first one connected wins, the others are closed by close().
 */
public class SocketConnector {
    private static final String TAG = "c";
    private String[] addresses = new String[0];
    /**
     * Number of entries of addresses that connect dials; setAddresses never lets it exceed the
     * array length.
     */
    private int count;
    private Selector selector;
    /**
     * Every channel opened by connect except the winner; close() closes what is left here.
     */
    private final List<SocketChannel> pending = new ArrayList<>();

    public void setAddresses(String[] addresses, int count) {
        this.addresses = addresses == null ? new String[0] : addresses;
        // A null list becomes empty and a count larger than the array is cut down, e.g. count 5
        // with 3 entries dials 3.
        this.count = Math.min(count, this.addresses.length);
    }

    /**
     * Dials every address and waits at most timeoutMillis for one to connect. On success the
     * result holds the channel (non-blocking mode, as the clients poll it), the entry and its index.
     */
    public boolean connect(ConnectResult result, int timeoutMillis) {
        try {
            selector = Selector.open();
            for (int i = 0; i < count; i++) {
                InetSocketAddress target = parseAddress(addresses[i]);
                if (target == null) {
                    // Entries without a usable host and port, or whose host does not resolve, are
                    // skipped, and the next entry is dialled.
                    continue;
                }
                SocketChannel channel = SocketChannel.open();
                // Added before anything can fail, so close() still closes a channel whose dial
                // throws.
                pending.add(channel);
                channel.configureBlocking(false);
                try {
                    if (channel.connect(target)) {
                        // A connect that completes at once wins straight away; later entries are
                        // not dialled.
                        return accept(result, channel, i);
                    }
                    // The index is attached to the key so a finished dial can be mapped back to
                    // its entry.
                    channel.register(selector, SelectionKey.OP_CONNECT, i);
                } catch (IOException e) {
                    LogUtil.logInfoWithTag(TAG, addresses[i] + ": " + e);
                }
            }
            // The timeout is counted from the moment the last dial was started, not from the call.
            long deadline = System.currentTimeMillis() + timeoutMillis;
            // Failed dials have their keys cancelled, so the loop runs until no registration is
            // left or the deadline passes.
            while (!selector.keys().isEmpty()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0 || selector.select(left) < 0) {
                    break;
                }
                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // Selected keys must be removed by hand, or the same key would be handled
                    // again on the next select.
                    it.remove();
                    SocketChannel channel = (SocketChannel) key.channel();
                    int index = (Integer) key.attachment();
                    try {
                        if (channel.finishConnect()) {
                            // The winner's key is cancelled before it is returned.
                            key.cancel();
                            return accept(result, channel, index);
                        }
                    } catch (IOException e) {
                        // A refused or failed dial drops out; the others keep waiting.
                        key.cancel();
                        LogUtil.logInfoWithTag(TAG, addresses[index] + ": " + e);
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.logInfoWithTag(TAG, e.toString());
        }
        return false;
    }

    private boolean accept(ConnectResult result, SocketChannel channel, int index) {
        pending.remove(channel);
        result.channel = channel;
        result.address = addresses[index];
        // index is the winner's position in the list given to setAddresses, so the caller can find
        // the entry.
        result.index = index;
        return true;
    }

    /**
     * Closes the selector and every channel that did not win.
     */
    public void close() {
        for (SocketChannel channel : pending) {
            try {
                channel.close();
            } catch (IOException e) {
                LogUtil.logInfoWithTag(TAG, e.toString());
            }
        }
        pending.clear();
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                LogUtil.logInfoWithTag(TAG, e.toString());
            }
            selector = null;
        }
    }

    static InetSocketAddress parseAddress(String entry) {
        if (entry == null) {
            return null;
        }
        int bar = entry.indexOf('|');
        String hostPort = (bar >= 0 ? entry.substring(0, bar) : entry).trim();
        int colon = hostPort.lastIndexOf(':');
        // colon <= 0 rejects an entry with no ':' and one with an empty host.
        if (colon <= 0) {
            return null;
        }
        try {
            // lastIndexOf takes the port from after the last colon: "host.example:7000|label"
            // dials host.example on port 7000.
            int port = Integer.parseInt(hostPort.substring(colon + 1).trim());
            InetSocketAddress address = new InetSocketAddress(hostPort.substring(0, colon).trim(), port);
            return address.isUnresolved() ? null : address;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
