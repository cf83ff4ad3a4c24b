/*
 * Posts the payment once the hash is ready. A null or empty PaymentHash entry gives error 105.
 * Otherwise the hash is set on the request, which must be a PaymentParams, and PaymentPostParams
 * builds the body for type "CC". An ERROR status from that builder is passed on with its code and
 * result. In every other case the body is extended with fixed flow fields and the handler's
 * authOnly value, then posted to the host chosen by the production flag, and PaymentCallback
 * handles the response.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashCommand
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PaymentPostParams
import com.payu.threeDS2.config.ThreeDSConfig
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener
import io.ktor.http.HttpMethod

class PaymentHashListener(
    private val callback: PayU3DS2Callback,
    private val handler: PaymentFlow,
    private val request: Any,
) : PayUHashGeneratedListener {

    override fun onHashGenerated(hashData: HashMap<String, String?>) {
        val hashString: String? =
            hashData[HashCommand.PaymentHash.hashName]

        if (hashString.isNullOrEmpty()) {
            callback.onError(105, "Hash cannot be null")
        } else {
            // The hash is set before the post params are built so that the generated body contains
            // it.
            val paymentParams = request as PaymentParams
            paymentParams.setHash(hashString)

            val otpPostParams = PaymentPostParams(paymentParams, "CC").getPaymentPostParams()

            // Case-insensitive, so "error" or "Error" also stop here.
            if(otpPostParams.status.equals("ERROR", true)) {
                callback.onError(otpPostParams.getCode(), otpPostParams.result)
            } else {
                val httpData = NetworkData()

                val url = if (handler.configProvider.config.isProduction) {
                    "https://secure.gateway.example/_payment"
                } else {
                    "https://test.gateway.example/_payment"
                }

                // The forced value is written onto the handler, so it persists for later use of
                // that handler.
                if (ThreeDSConfig.forceAuthOnly) {
                    handler.authOnly = "2"
                }

                // With result "key=k&amount=10" and authOnly "2", the body becomes
                // "key=k&amount=10&txn_s2s_flow=4&auth_only=2&termUrl=…".
                val postData =
                    otpPostParams.result + "&txn_s2s_flow=4&auth_only=${handler.authOnly}&termUrl=https://acs-sandbox.gateway.example/termUrl/DecoupledResponse"

                httpData.url = url
                httpData.postData = postData

                val networkClient = NetworkClient()

                networkClient.send(
                    HttpMethod.Post,
                    httpData,
                    PaymentCallback(
                        handler,
                        callback,
                    )
                )
            }
        }
    }
}
