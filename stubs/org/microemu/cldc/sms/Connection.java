// Stand-in for the phone's SMS service: the "sms" protocol that MicroEmulator looks up for
// Connector.open("sms://..."). It builds text messages but refuses every send, so every
// purchase answers unpaid. Not packed into the game's JAR.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    public javax.microedition.io.Connection open(String name) {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setPayloadText(String text) {
            }
        };
    }

    public void send(Message message) throws IOException {
        throw new IOException("no SMS service: the message was not sent");
    }

    public void close() {
    }
}
