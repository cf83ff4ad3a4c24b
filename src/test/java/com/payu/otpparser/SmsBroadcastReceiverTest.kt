/*
 * Checks SmsBroadcastReceiver under Robolectric by recording each listener call in got, in order,
 * and comparing that list. JUnit builds a fresh instance for every test, so each test registers
 * its own receiver and starts with an empty list. send() broadcasts and then idles the main
 * looper, so delivery has finished before any assertion runs.
 */
package com.payu.otpparser

import android.content.*
import android.os.Looper
import android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmsBroadcastReceiverTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each call is recorded as one entry: the SMS text, the consent intent's action, or "timeout".
     */
    private val got = mutableListOf<String?>()

    init {
        val receiver = SmsBroadcastReceiver(object : SmsBroadcastReceiver.SmsListener {
            override fun onSmsReceived(message: String?) { got += message }
            override fun onTimeout() { got += "timeout" }
            override fun onConsentIntent(intent: Intent?) { got += intent?.action }
        })
        context.registerReceiver(receiver, IntentFilter(SMS_RECEIVED_ACTION).apply { addAction(SmsRetriever.SMS_RETRIEVED_ACTION) },
            Context.RECEIVER_EXPORTED)
    }

    private fun send(intent: Intent) {
        context.sendBroadcast(intent)
        // Without this idle the receiver would not yet have run when the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun retrieved(code: Int) = Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(code))

    @Test
    fun plainSmsJoinsItsPdusInOrder() {
        // Two hex PDUs converted to byte arrays, which the receiver is expected to join into a
        // single message.
        val pdus = listOf(
            "00040C911989674523010000622181310000000CD9775D0E7A52A1A0F41C04",
            "000E670923D501E9F9B87E8BC623B08010628F77A53B57CDBC514BB55344B8FF697A",
        ).map { pdu -> pdu.chunked(2).map { it.toInt(16).toByte() }.toByteArray() }.toTypedArray<Any>()
        send(Intent(SMS_RECEIVED_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp"))
        // A single entry shows the two parts arrive as one onSmsReceived call.
        assertEquals(listOf("Your OTP is 123456 for login"), got)
    }

    @Test
    fun consentStatusesReachTheListener() {
        send(retrieved(CommonStatusCodes.SUCCESS).putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent")))
        // A SUCCESS status with no consent intent still reaches onConsentIntent, which is passed
        // null; that null is recorded as is.
        send(retrieved(CommonStatusCodes.SUCCESS))
        send(retrieved(CommonStatusCodes.TIMEOUT))
        assertEquals(listOf("consent", null, "timeout"), got)
    }
}
