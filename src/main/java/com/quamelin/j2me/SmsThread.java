/*
 * Sends one SMS to the given number on its own thread: it opens a write-only sms connection,
 * builds a text message from the issue's SMS prefix and the number, and sends it. Any failure is
 * dropped without notice.
 */
package com.quamelin.j2me;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsThread extends Thread {

    private PageCanvas canvas;
    private final String phoneNumber;

    SmsThread(PageCanvas canvas, String phoneNumber) {
        this.canvas = canvas;
        this.phoneNumber = phoneNumber;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            // The third argument asks Connector to report timeouts as exceptions.
            connection = (MessageConnection) Connector.open("sms://" + phoneNumber, Connector.WRITE, true);
            TextMessage textMessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);

            // The jad "quamelin-sms" prefix is read once and cached on issue.
            if (canvas.issue.smsPrefix == null) {
                canvas.issue.smsPrefix = canvas.issue.midlet.getAppProperty("quamelin-sms");
            }

            // For prefix "P" and number 555 the payload is "P&m=555".
            textMessage.setPayloadText(canvas.issue.smsPrefix + "&m=" + phoneNumber);
            connection.send(textMessage);
        } catch (Exception ex) {
        } finally {
            // The connection is closed whether or not the message went out.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
            }
        }
    }

}
