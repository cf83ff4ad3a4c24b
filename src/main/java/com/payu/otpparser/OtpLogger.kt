/*
 * Writes debug messages to the Android log under the OtpParser tag.
 */
package com.payu.otpparser

import android.util.Log

object OtpLogger {
    fun log(message: String) {
        Log.d("OtpParser", message)
    }
}
