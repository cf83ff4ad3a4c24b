// Stand-in for the caller-facing listeners of the maker's 3-D Secure base library, which can't be had.
package com.payu.threedsbase.interfaces.listeners

/** The caller's callback: the gateway's answer, or a code and a message. */
interface PayU3DS2Callback {
    fun onSuccess(response: String)
    fun onError(code: Int, message: String?)
}

/** Handed the hashes that the host generated, keyed by hash name. */
interface PayUHashGeneratedListener {
    fun onHashGenerated(hashData: HashMap<String, String?>)
}
