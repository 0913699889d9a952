/*
 * Forwards the body of each received SMS part whose display sender contains "NEARLW" to one
 * listener held in a static field. A caller registers with startOTPService and clears it with
 * stopOTPService. Matching messages that arrive while no listener is registered are dropped.
 */
package com.syrolin.caselaw.acts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Passes incoming SMS bodies whose sender contains "NEARLW" to a single static OTPListnerObject.
 */
public class OTPSmsReceiver extends BroadcastReceiver {

    public interface OTPListnerObject
    {
        public void messageReceived(String message);
    }

    /**
     * Static so that registration outlives any one receiver instance; a second startOTPService
     * call replaces the first listener rather than adding another.
     */
    private static OTPListnerObject otpListener;
    public static void startOTPService(OTPListnerObject otpListener) { OTPSmsReceiver.otpListener = otpListener; }
    public static void stopOTPService() {
        otpListener = null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Object[] pdus = (Object[]) bundle.get("pdus");
        // Each PDU becomes its own SmsMessage, so a multi-part message reaches the listener as
        // several bodies, each checked on its own.
        for (Object pdu : pdus) {

            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);

            String sender = message.getDisplayOriginatingAddress();
            String messageBody = message.getDisplayMessageBody();

            if (sender.contains("NEARLW")) {
                if(otpListener != null)
                    otpListener.messageReceived(messageBody);
            }
        }
    }
}
