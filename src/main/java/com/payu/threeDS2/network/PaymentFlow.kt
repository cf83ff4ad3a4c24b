/*
 * Holds a payment's ConfigProvider and its auth_only value, "0" by default.
 */
package com.payu.threeDS2.network

class PaymentFlow(val configProvider: ConfigProvider = ConfigProvider()) {
    var authOnly = "0"
}
