/*
 * Turns each incoming message broadcast into calls on one static listener. getMessagesFromIntent
 * parses the PDUs, and each resulting message is reported separately with its sender and protocol
 * identifier. Because the listener is static, it stays bound after the screen that bound it is
 * gone, until another bindListener replaces it.
 */
package com.garvivex.core.xReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS, binary (data) messages included, and hands each one to the listener that
 * the home screen bound. Without a bound listener messages are ignored.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener listener;

    public interface SmsListener {
        /**
         * typeId is the message's protocol identifier (TP-PID); 0x40 marks a "type 0" message that
         * the phone would otherwise drop silently.
         */
        void messageReceived(String messageText, String senderName, int typeId);
    }

    /**
     * Replaces any listener bound before.
     */
    public static void bindListener(SmsListener smsListener) {
        listener = smsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked before any parsing, so while no listener is bound the PDUs are not decoded at
        // all.
        if (listener == null) {
            return;
        }
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            // A binary message has no text body; its raw user data is passed as text instead.
            String messageText = message.getMessageBody() != null ? message.getMessageBody() : new String(message.getUserData());
            // A message sent in several parts arrives as several SmsMessage objects, so the
            // listener gets one call per part rather than the joined text.
            listener.messageReceived(messageText, message.getOriginatingAddress(), message.getProtocolIdentifier());
        }
    }
}
