/*
 * Receives one request's outcome, body or error code and message, with elapsed time.
 */
package com.payu.threeDS2.interfaces.listeners

interface NetworkResponseListener {
    fun onSuccess(response: String, elapsedTime: Long)
    fun onError(code: Int, message: String, elapsedTime: Long)
}
