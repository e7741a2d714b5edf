/*
 * Stand-in for the JSR-120 Wireless Messaging API type of the same name, which MicroEmulator
 * lacks: only what the game uses.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    /**
     * The real interface also has getPayloadText; here the text can only be set.
     */
    void setPayloadText(String text);
}
