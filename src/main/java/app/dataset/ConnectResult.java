package app.dataset;

import java.nio.channels.SocketChannel;

/**
 * Outcome of SocketConnector.connect: the connected channel, the address entry it was opened to
 * and that entry's index in the list given to setAddresses.
 */
public class ConnectResult {
    public SocketChannel channel;
    public String address;
    public int index = -1;
}
