/*
 * Stand-in for the phone's WMA (JSR 120) MessageConnection interface: only the members the game
 * calls. Connector.open("sms://...") hands one out on a phone; the emulator has no SMS service.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
