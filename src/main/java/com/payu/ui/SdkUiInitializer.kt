package com.payu.ui

import com.payu.base.models.BaseApiLayer

object SdkUiInitializer {
    /** Set by the host app; holds the payment params whose amount the offer screens show. */
    var apiLayer: BaseApiLayer? = null
}
