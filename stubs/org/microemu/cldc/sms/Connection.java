/*
 * Stand-in for the SMS billing gateway. MicroEmulator's Connector opens the "sms" scheme through
 * the class org.microemu.cldc.sms.Connection. A billing service is not rebuilt here: every send
 * fails with an IOException, so the payment prompt stays unpaid, unless a test's own call has set
 * accept to true. Nothing in the game, its start or its settings sets it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
    public static boolean accept = false;

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        return this;
    }

    public Message newMessage(String type)
    {
        if (!"text".equals(type))
        {
            throw new IllegalArgumentException(type);
        }
        return new TextMessage()
        {
            public void setPayloadText(String data)
            {
            }
        };
    }

    public void send(Message msg) throws IOException
    {
        if (!accept)
        {
            throw new IOException("billing refused: unpaid");
        }
    }

    public void close()
    {
    }
}
