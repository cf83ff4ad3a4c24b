/*
 * Formats amounts to two decimals with English digits, so 40.5 becomes "40.50" and null becomes
 * "0.00", optionally inside a string resource.
 */
package com.payu.ui.model.utils

import android.content.Context
import com.payu.ui.R
import java.util.Locale

object Utils {
    fun getFormattedAmount(amount: Double, context: Context, resId: Int = R.string.payu_amount_text): String =
        context.getString(resId, getFormattedAmountValue(amount))

    fun getFormattedAmountValue(amount: Double?): String = String.format(Locale.ENGLISH, "%.2f", amount ?: 0.0)
}
