/*
 * Sends one asynchronous OkHttp request described by a NetworkData and reports to a
 * NetworkResponseListener. send first checks its input and reports code 1 with the elapsed time
 * through onError before any call is made. It then builds either a form-encoded POST or, for any
 * other method, a GET whose query string comes from params. It adds an accept header plus the
 * caller's headers and enqueues the call, and NetworkCallback receives the listener, the start
 * time and this client.
 */
package com.payu.threeDS2.network

import com.payu.threeDS2.interfaces.listeners.NetworkResponseListener
import io.ktor.http.HttpMethod
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class NetworkClient {

    /**
     * Overwritten by each send, so it refers only to the latest enqueued call.
     */
    var currentCall: Call? = null

    /**
     * Returns true only if the text parses as a JSON object; null fails the assertion inside the
     * try, and an array such as "[1]" fails the parse, so both give false.
     */
    fun isValidJson(json: String?): Boolean {
        return try {
            JSONObject(json!!)
            true
        } catch (ex: Exception) {
            false
        }
    }

    fun send(
        httpMethod: HttpMethod,
        payUNetworkData: NetworkData,
        payUAsyncTaskResponse: NetworkResponseListener,
    ) {
        // The same start time is used for early-error durations and is handed to NetworkCallback.
        val startTime = System.currentTimeMillis()

        if (httpMethod == HttpMethod.Post && payUNetworkData.postData.isNullOrEmpty()) {
            payUAsyncTaskResponse.onError(
                1,
                "Request body missing",
                System.currentTimeMillis() - startTime
            )
            return
        }

        if (payUNetworkData.url.isNullOrEmpty()) {
            payUAsyncTaskResponse.onError(
                1,
                "API endpoint path missing",
                System.currentTimeMillis() - startTime
            )
            return
        }

        // A new client with 10-second connect, write and read timeouts is built for every send.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        val mediaType = "application/x-www-form-urlencoded".toMediaType()
        val requestBuilder: Request.Builder = Request.Builder()

        requestBuilder.addHeader("accept", "application/json")

        if (httpMethod == HttpMethod.Post) {
            requestBuilder.post(payUNetworkData.postData!!.toRequestBody(mediaType))
            requestBuilder.url(payUNetworkData.url!!)
        } else {
            // With params {a=1, b=2}, the loop builds "a=1&b=2&" and dropLast removes the trailing
            // "&"; null or empty params leave the URL ending in "?".
            var params = ""
            payUNetworkData.params?.entries?.forEach {
                params += "${it.key}=${it.value}&"
            }
            requestBuilder.url("${payUNetworkData.url!!}?${params.dropLast(1)}")
        }

        // addHeader appends rather than replaces, so a caller "accept" header adds a second value.
        payUNetworkData.headers?.entries?.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }

        currentCall = client.newCall(requestBuilder.build())

        // enqueue returns at once; the outcome arrives later on OkHttp's callback thread.
        currentCall?.enqueue(NetworkCallback(payUAsyncTaskResponse, startTime, this))
    }
}
