/*
 * Drives each part of the SDK as a host app would, under Robolectric, and prints what each part
 * returns. SMS broadcasts go to SmsBroadcastReceiver, hashes go through the hash listeners to
 * GatewayStub's local gateway, and the offer list and offer dialog are rendered and then read back
 * through texts(). The gateway answers arrive on other threads, so a blocking queue collects them.
 * The offer screens read global state from InternalConfig and SdkUiInitializer, which must be set
 * before each view is built.
 */
package com.payu

import android.content.*
import android.os.Looper
import android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION
import androidx.fragment.app.*
import androidx.recyclerview.widget.*
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.*
import com.payu.base.models.*
import com.payu.otpparser.SmsBroadcastReceiver
import com.payu.paymentparamhelper.*
import com.payu.threeDS2.config.ThreeDSConfig
import com.payu.threeDS2.network.*
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.payu.ui.SdkUiInitializer
import com.payu.ui.texts
import com.payu.ui.model.adapters.SkuDetailsAdapter
import com.payu.ui.view.customViews.OfferAppliedDialog
import gateway.GatewayStub
import java.util.concurrent.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A host app's part for every job, printing what each gave back: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val receiver = SmsBroadcastReceiver(object : SmsBroadcastReceiver.SmsListener {
            override fun onSmsReceived(message: String?) = println("SMS: $message")
            override fun onTimeout() = println("SMS consent: timed out")
            override fun onConsentIntent(intent: Intent?) = println("SMS consent: $intent")
        })
        // One receiver hears both the plain SMS action and the SMS Retriever action.
        app.registerReceiver(receiver, IntentFilter(SMS_RECEIVED_ACTION).apply { addAction(SmsRetriever.SMS_RETRIEVED_ACTION) },
            Context.RECEIVER_EXPORTED)
        val pdu = "00040C9119896745230100006221813100000012D9775D0E7A52A1A0F41C1493CD68351B"
        // The "pdus" extra is an array of byte arrays, one per PDU, and "3gpp" names their format.
        // The hex is read in pairs, each parsed in base 16 and narrowed to a byte, so "FF" would
        // become -1.
        app.sendBroadcast(Intent(SMS_RECEIVED_ACTION).putExtra("format", "3gpp")
            .putExtra("pdus", arrayOf<Any>(pdu.chunked(2).map { it.toInt(16).toByte() }.toByteArray())))
        // Sends a SUCCESS status carrying a consent intent, then a TIMEOUT status, which
        // SmsBroadcastReceiverTest expects to reach onConsentIntent and onTimeout.
        for (code in listOf(CommonStatusCodes.SUCCESS, CommonStatusCodes.TIMEOUT)) {
            app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(code))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent")))
        }
        // Broadcast delivery is queued on Robolectric's main looper; idling it runs the receiver
        // so its printouts appear here.
        shadowOf(Looper.getMainLooper()).idle()

        // Touching the lazy property starts the stub and sets the proxy and trust-store system
        // properties before the first gateway request.
        GatewayStub.server
        // Each listener call adds exactly one line, so the three polls below match the three
        // requests in whatever order they finish.
        val answers = LinkedBlockingQueue<String>()
        val callback = object : PayU3DS2Callback {
            override fun onSuccess(response: String) { answers += "answer $response" }
            override fun onError(code: Int, message: String?) { answers += "error $code $message" }
        }
        println("isValidJson: ${NetworkClient().isValidJson("{}")}")
        // NetworkTest shows the auth request's key header is taken from this value.
        ThreeDSConfig.merchantKey = "merchant"
        // Positional order is key, txnid, amount, productinfo, firstname, email, surl, furl, card
        // number, name on card, expiry month, expiry year and cvv; every field is filled in.
        val params = PaymentParams("merchant", "txn-1", "500", "Shoes", "Asha", "a@b.in", "https://s", "https://f",
            "5123456789012346", "Asha", "12", "2030", "123")
        // Runs the payment listener once with a hash and once with an empty one; together with the
        // auth call below, that is three answers.
        for (hash in listOf("hash", "")) {
            PaymentHashListener(callback, PaymentFlow(), params).onHashGenerated(hashMapOf(HashCommand.PaymentHash.hashName to hash))
        }
        AuthHashListener(callback, SdkInstance(), "ref-1").onHashGenerated(hashMapOf(HashCommand.AuthenticatePaymentHash.hashName to "hash"))
        // Each poll waits up to ten seconds and prints null if nothing has come.
        repeat(3) { println("3-D Secure: ${answers.poll(10, TimeUnit.SECONDS)}") }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val offer = OfferInfo(description = "Flat off", sku = Sku("s1", "Cap", "99"), discountDetailsOfOffers = DiscountDetails(50.0))
        // Without a layout manager the RecyclerView would lay out no rows.
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = SkuDetailsAdapter(activity, arrayListOf(offer)) }
        activity.setContentView(list)
        // Runs the pending layout pass so the rows exist when they are read.
        shadowOf(Looper.getMainLooper()).idle()
        println("Offer list: ${texts(list)}")

        // The dialog takes the order amount from here, so "500" is shown as ₹500.00.
        SdkUiInitializer.apiLayer = BaseApiLayer(PayUPaymentParams("500"))
        // With 50 instant and 20 cashback, OfferScreensTest expects the payable amount to go from
        // ₹500.00 to ₹450.00, because only the instant discount is deducted.
        InternalConfig.selectedOfferInfo = SelectedOfferInfo(hashMapOf(), totalCashbackDiscount = 20.0, totalInstantDiscount = 50.0)
        val fragment = Fragment()
        // commitNow attaches the fragment synchronously, so it is already added when the dialog is
        // given it.
        activity.supportFragmentManager.beginTransaction().add(fragment, "offer").commitNow()
        OfferAppliedDialog(activity, fragment).showOfferAppliedDialog()
        // Robolectric records the last AlertDialog shown, and its decor view holds all of the
        // dialog's content.
        println("Offer dialog: ${texts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)}")
    }
}
