package com.payu.threeDS2.network

import com.payu.threeDS2.interfaces.listeners.NetworkResponseListener
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** A JSON object body is a success; any other body is an error with the HTTP code, a failure code 2. */
class NetworkCallback(
    private val listener: NetworkResponseListener,
    private val startTime: Long,
    private val networkClient: NetworkClient,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        listener.onError(2, e.message ?: e.toString(), System.currentTimeMillis() - startTime)
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.use { it.body?.string() }
        val elapsedTime = System.currentTimeMillis() - startTime
        if (networkClient.isValidJson(body)) {
            listener.onSuccess(body!!, elapsedTime)
        } else {
            listener.onError(response.code, body ?: response.message, elapsedTime)
        }
    }
}
