/*
 * Sends the authentication-data request once the hash is ready. The AuthenticatePaymentHash entry
 * is read from the generated map. If that entry is null or empty, the callback gets error 105.
 * Otherwise a GET is sent carrying the merchant key, the hash and the SdkInstance date as headers,
 * with referenceId as its only query parameter. The host depends on the helper's production flag,
 * and AuthCallback handles the response with the same helper and callback.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashCommand
import com.payu.threeDS2.config.ThreeDSConfig
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener
import io.ktor.http.HttpMethod

class AuthHashListener(
    private val callback: PayU3DS2Callback,
    private val helper: SdkInstance,
    private val referenceId: Any,
) : PayUHashGeneratedListener {

    override fun onHashGenerated(hashData: HashMap<String, String?>) {
        val hashString: String? =
            hashData[HashCommand.AuthenticatePaymentHash.hashName]

        if (hashString.isNullOrEmpty()) {
            callback.onError(105, "Hash cannot be null")
        } else {
            val httpData = NetworkData()

            val headers = HashMap<String, String?>()
            val requestParams = HashMap<String, Any?>()

            // ThreeDSConfig.merchantKey must be set before this runs, or the non-null assertion
            // throws.
            headers["key"] = ThreeDSConfig.merchantKey!!
            headers["hash"] = hashString
            headers["Date"] = helper.date

            // referenceId must be a String or null, or this cast throws.
            requestParams["referenceId"] = referenceId as String?

            httpData.params = requestParams
            httpData.headers = headers

            val url = if (helper.configProvider.config.isProduction) {
                "https://secure.gateway.example/decoupled/AuthData"
            } else {
                "https://test.gateway.example/decoupled/AuthData"
            }

            httpData.url = url

            val networkClient = NetworkClient()

            // Because this is a GET, NetworkClient puts requestParams into the query string.
            networkClient.send(HttpMethod.Get, httpData, AuthCallback(helper, callback))
        }
    }
}
