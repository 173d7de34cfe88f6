// Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves:
// only what unnamed.TextResource calls. Not packed into the game's JAR.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
