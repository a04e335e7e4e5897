/*
 * Stand-in for the phone's WMA (JSR 120) TextMessage interface: only the member the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
