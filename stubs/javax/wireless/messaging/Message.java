// Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves:
// only what unnamed.TextResource calls. Not packed into the game's JAR.
package javax.wireless.messaging;

public interface Message {
}
