/*
 * Holds process-wide mutable 3-D Secure settings that any caller may change.
 */
package com.payu.threeDS2.config

object ThreeDSConfig {
    var merchantKey: String? = null
    var forceAuthOnly = false
}
