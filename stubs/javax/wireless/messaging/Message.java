/*
 * Stand-in for the phone's WMA (JSR 120) Message interface: the type alone, as the game calls
 * no member of it. The handset supplies the real one.
 */
package javax.wireless.messaging;

public interface Message {
}
