// Stand-in for the maker's payment-params helper library, which can't be had: the card payment's
// fields, the hash names, and the builder of the gateway's form body.
package com.payu.paymentparamhelper

import java.net.URLEncoder

enum class HashCommand(val hashName: String) {
    PaymentHash("payment_hash"),
    AuthenticatePaymentHash("authenticate_payment_hash"),
}

class PaymentParams(
    var key: String? = null, var txnId: String? = null, var amount: String? = null, var productInfo: String? = null,
    var firstName: String? = null, var email: String? = null, var surl: String? = null, var furl: String? = null,
    var cardNumber: String? = null, var nameOnCard: String? = null, var expiryMonth: String? = null,
    var expiryYear: String? = null, var cvv: String? = null,
) {
    internal var hash: String? = null

    fun setHash(hash: String?) {
        this.hash = hash
    }
}

class PostData(val status: String, private val code: Int, val result: String) {
    fun getCode() = code
}

class PaymentPostParams(private val params: PaymentParams, private val paymentMode: String) {
    /** "ERROR" with code 5001 naming the first missing field, else "SUCCESS" with the form body. */
    fun getPaymentPostParams(): PostData {
        val fields = linkedMapOf(
            "key" to params.key, "txnid" to params.txnId, "amount" to params.amount,
            "productinfo" to params.productInfo, "firstname" to params.firstName, "email" to params.email,
            "surl" to params.surl, "furl" to params.furl, "ccnum" to params.cardNumber,
            "ccname" to params.nameOnCard, "ccexpmon" to params.expiryMonth, "ccexpyr" to params.expiryYear,
            "ccvv" to params.cvv, "hash" to params.hash, "pg" to paymentMode,
        )
        fields.entries.firstOrNull { it.value.isNullOrEmpty() }?.let {
            return PostData("ERROR", 5001, "Mandatory param ${it.key} is missing")
        }
        return PostData("SUCCESS", 0, fields.entries.joinToString("&") {
            "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}"
        })
    }
}
