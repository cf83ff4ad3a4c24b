package com.payu.threeDS2.network

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SdkInstance(val configProvider: ConfigProvider = ConfigProvider()) {
    /** When this instance was made, as an HTTP date (RFC 1123, GMT). */
    val date: String = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("GMT") }
        .format(Date())
}
