/*
 * Passes a request's outcome on to the caller's PayU3DS2Callback: the body on success, the code
 * and message on error, with the elapsed time dropped.
 */
package com.payu.threeDS2.network

import com.payu.threeDS2.interfaces.listeners.NetworkResponseListener
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback

class AuthCallback(private val helper: SdkInstance, private val callback: PayU3DS2Callback) :
    NetworkResponseListener {
    override fun onSuccess(response: String, elapsedTime: Long) = callback.onSuccess(response)

    override fun onError(code: Int, message: String, elapsedTime: Long) = callback.onError(code, message)
}
