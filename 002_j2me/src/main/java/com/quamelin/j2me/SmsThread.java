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

    /**
     * Runs off the UI thread, since opening and sending an SMS can block. Any failure is dropped
     * without notice.
     */
    public final void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + phoneNumber, Connector.WRITE, true);
            TextMessage textMessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);

            // The jad "quamelin-sms" prefix is read once and cached on issue.
            if (canvas.issue.smsPrefix == null) {
                canvas.issue.smsPrefix = canvas.issue.midlet.getAppProperty("quamelin-sms");
            }

            // Payload is the prefix, "&m=" and the entered number.
            textMessage.setPayloadText(canvas.issue.smsPrefix + "&m=" + phoneNumber);
            connection.send(textMessage);
            connection.close();
        } catch (Exception ex) {
        }
    }

}
