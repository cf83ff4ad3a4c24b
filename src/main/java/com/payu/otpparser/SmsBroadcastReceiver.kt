/*
 * Forwards SMS-related broadcasts to an SmsListener. An SMS Retriever broadcast is routed by its
 * status: success passes the consent intent to the listener, timeout calls onTimeout, and any
 * other status is only logged. Every other action is treated as a raw SMS delivery whose PDUs are
 * decoded and joined into one body for onSmsReceived. The listener is a mutable property, so each
 * broadcast goes to whichever listener is set when it arrives.
 */
package com.payu.otpparser

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.SmsMessage
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsBroadcastReceiver(var listener: SmsListener) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == SmsRetriever.SMS_RETRIEVED_ACTION) {
            val extras = intent?.extras
            // The status extra is cast directly, so a retriever broadcast without it throws here.
            val smsRetrieverStatus: Status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
            OtpLogger.log("smsRetrieverStatus -${smsRetrieverStatus.statusCode}")
            when (smsRetrieverStatus.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val consentIntent: Intent? = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT)
                    listener.onConsentIntent(consentIntent)
                }
                CommonStatusCodes.TIMEOUT -> {
                    listener.onTimeout()
                }
            }
        } else {
            // Plain SMS broadcast: join the bodies of all PDUs
            val pdus = intent?.extras?.get("pdus") as Array<Any>
            // Holds one decoded SmsMessage per PDU, in broadcast order.
            val messages: Array<SmsMessage?> = arrayOfNulls<SmsMessage>(pdus.size)
            var message = ""
            for (i in messages.indices) {
                // From API 23 on, createFromPdu also takes the PDU format from the same broadcast
                // extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    messages[i] = SmsMessage.createFromPdu(
                        pdus[i] as ByteArray?,
                        intent?.extras?.getString("format")
                    )
                } else {
                    messages[i] = SmsMessage.createFromPdu(pdus[i] as ByteArray?)
                }
                // Bodies are appended in PDU order, so parts "Your OTP " and "is 1234" become
                // "Your OTP is 1234".
                message = message + messages[i]?.messageBody
            }
            listener.onSmsReceived(message)

        }

    }

    interface SmsListener {
        fun onSmsReceived(message: String?)
        fun onTimeout()
        fun onConsentIntent(intent: Intent?)
    }
}
