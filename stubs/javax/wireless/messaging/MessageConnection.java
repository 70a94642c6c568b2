/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves: only the
 * members this game calls. Connector.open("sms://...") returns one; close comes from Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
