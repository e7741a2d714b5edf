/*
 * Stand-in for a phone's SMS sending: MicroEmulator opens "sms://<address>" through this class.
 * No message leaves the machine. Every send is refused, as from a phone that cannot send, unless
 * a test has called deliver(n): then the next n sends go through and the last one is kept.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private static int deliveries = 0;
    /** "address text" of the last delivered message. */
    public static String lastDelivered = null;
    private String address = null;

    /** Lets the next count sends go through; only a test calls this. */
    public static synchronized void deliver(int count) {
        deliveries = count;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.address = name.substring("sms://".length());
        return connection;
    }

    /**
     * Always a text message, whatever the type; JSR-120 gives a binary one for "binary" and
     * rejects other types.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        synchronized (Connection.class) {
            if (deliveries <= 0) {
                throw new IOException("SMS refused");
            }
            deliveries--;
            lastDelivered = address + " " + ((Text) message).payload;
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String payload = null;

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
