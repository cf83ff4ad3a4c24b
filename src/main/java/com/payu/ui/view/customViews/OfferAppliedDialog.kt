/*
 * Shows a popup that summarizes the offer in InternalConfig.selectedOfferInfo, with full amounts
 * read from the payment params in SdkUiInitializer.apiLayer. showOfferAppliedDialog inflates the
 * layout and picks the heading. It then fills the views one of three ways, depending on whether
 * cashback, instant discount or both are nonzero. It also checks that the offer the user chose is
 * still in the offer map, and clears InternalConfig.userSelectedOfferInfo when it is not, so each
 * call can change shared state. The dialog closes from its close icon or after 15 seconds.
 */
package com.payu.ui.view.customViews

import android.app.AlertDialog
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.payu.base.models.InternalConfig
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * context supplies strings, fonts and the dialog itself, while fragment is used only for its
 * layout inflater.
 */
class OfferAppliedDialog(@JvmField val context: Context, @JvmField val fragment: Fragment) {

    fun showOfferAppliedDialog() {
        // Read once here, but the discounted-amount lines below read
        // InternalConfig.selectedOfferInfo again directly instead of this local.
        val offerResponse = InternalConfig.selectedOfferInfo
        val alertDialogBuilder = AlertDialog.Builder(context)
        val customLayout = fragment.layoutInflater.inflate(R.layout.offer_applied_layout, null)
        val tvBestOffer = customLayout.findViewById<TextView>(R.id.tvBestOffer)
        val tvPayableNow = customLayout.findViewById<TextView>(R.id.tvPayableNow)
        val tvDiscountedAmt = customLayout.findViewById<TextView>(R.id.tvDiscountedAmt)
        val tvPayableAmount = customLayout.findViewById<TextView>(R.id.tvPayableAmount)
        val tvBestOfferDiscount = customLayout.findViewById<TextView>(R.id.tvBestOfferDiscount)
        val tvBestOfferDiscountWithCashBack = customLayout.findViewById<TextView>(R.id.tvBestOfferDiscountWithCashBack)
        val ivCloseIcon = customLayout.findViewById<ImageView>(R.id.ivCloseIcon)
        val tvOfferNotApplied = customLayout.findViewById<TextView>(R.id.tvtOfferNotApplied)

        // The heading becomes payu_offer_apply for an SKU offer with exactly one map entry, or for
        // an offer that is not auto-applied. Otherwise the layout's own text stays, unless the
        // check further down overrides it.
        if (offerResponse?.isSkuOffer == true && offerResponse.offerMap?.size == 1)
            tvBestOffer.text = context.getString(R.string.payu_offer_apply)
        else if (offerResponse?.isAutoApply == false)
            tvBestOffer.text = context.getString(R.string.payu_offer_apply)

        // A null total counts as 0.0. The order matters because the first branch needs both totals
        // nonzero. The else branch also handles both totals being zero, where it shows a 0
        // discount and a discounted amount equal to the full amount.
        when {
            (offerResponse?.totalCashbackDiscount ?: 0.0) != 0.0 && (offerResponse?.totalInstantDiscount ?: 0.0) != 0.0 -> {
                tvBestOfferDiscountWithCashBack.text = context.getString(R.string.payu_cashback_with_instant_text, Utils.getFormattedAmountValue(offerResponse?.totalInstantDiscount), Utils.getFormattedAmountValue(offerResponse?.totalCashbackDiscount))
                tvPayableAmount.text = context.getString(R.string.payu_amount_text, Utils.getFormattedAmountValue(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()))
                // The discounted amount subtracts only the instant discount, while cashback is
                // shown separately. For example, amount 1000 with instant discount 150 shows 850.
                // A null amount skips the subtraction and passes null to the formatter.
                tvDiscountedAmt.text = context.getString(R.string.payu_amount_text, Utils.getFormattedAmountValue(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus((InternalConfig.selectedOfferInfo?.totalInstantDiscount
                        ?: 0.0))))

                // The full amount is struck through because the line below it shows what is
                // actually payable.
                tvPayableAmount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                tvBestOfferDiscountWithCashBack.visibility = View.VISIBLE
                tvDiscountedAmt.visibility = View.VISIBLE
                tvPayableAmount.visibility = View.VISIBLE
            }

            (offerResponse?.totalCashbackDiscount ?: 0.0) != 0.0 -> {
                // In the cashback-only case the payable view shows the cashback amount in a medium
                // font and is not struck through, since nothing is deducted from the amount now.
                tvPayableNow.text = context.getString(R.string.payu_cashback_received)

                val typeface: Typeface? = ResourcesCompat.getFont(context, R.font.roboto_medium)
                tvPayableAmount.visibility = View.VISIBLE
                tvPayableAmount.typeface = typeface
                tvPayableAmount.text = context.getString(R.string.payu_amount_text, Utils.getFormattedAmountValue(offerResponse?.totalCashbackDiscount))

                tvBestOfferDiscount.visibility = View.VISIBLE
                tvBestOfferDiscount.text = context.getString(R.string.payu_offer_discount_text, Utils.getFormattedAmountValue(offerResponse?.totalCashbackDiscount))
            }

            else -> {
                tvBestOfferDiscount.visibility = View.VISIBLE
                tvDiscountedAmt.visibility = View.VISIBLE
                tvPayableAmount.visibility = View.VISIBLE

                tvBestOfferDiscount.text = context.getString(R.string.payu_offer_discount_text, Utils.getFormattedAmountValue(offerResponse?.totalInstantDiscount))

                // Here the struck-through full amount sits beside the amount left after the
                // instant discount, as in the combined branch.
                tvPayableAmount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                tvPayableAmount.text = context.getString(R.string.payu_amount_text, Utils.getFormattedAmountValue(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()))

                tvDiscountedAmt.text = context.getString(R.string.payu_amount_text, Utils.getFormattedAmountValue(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus((InternalConfig.selectedOfferInfo?.totalInstantDiscount
                        ?: 0.0))))
            }
        }

        // For an SKU offer the map key is the offer key with the SKU id appended directly, with no
        // separator. For a plain offer the key is the offer key alone.
        val currentOfferKey = if (InternalConfig.userSelectedOfferInfo?.isSkuOffer == true)
            InternalConfig.userSelectedOfferInfo?.offerKey + InternalConfig.userSelectedOfferInfo?.sku?.skuId
        else
            InternalConfig.userSelectedOfferInfo?.offerKey

        // If the user's chosen offer is missing from the current offer map, that choice is
        // cleared, a not-applied notice is shown, and the heading is replaced, overriding the
        // earlier heading choice.
        if (InternalConfig.userSelectedOfferInfo != null && offerResponse?.offerMap?.get(currentOfferKey) == null) {
            InternalConfig.userSelectedOfferInfo = null
            tvOfferNotApplied.visibility = View.VISIBLE
            tvBestOffer.text = context.getText(R.string.payu_better_offer_found)
        }
        alertDialogBuilder.setView(customLayout)
        val dialog = alertDialogBuilder.create()
        // The window background is set before show so the rounded white inset drawable is in place
        // when the dialog first draws.
        dialog.window?.setBackgroundDrawable(ViewUtils.getDrawable(context, R.drawable.payu_rounded_corner_white_inset))
        dialog.show()

        ivCloseIcon.setOnClickListener {
            dialog.dismiss()
        }

        // The 15000 ms auto-dismiss is posted on the layout view and is not cancelled when the
        // close icon is used.
        customLayout.postDelayed({
            dialog.dismiss()
        }, 15000)
    }
}
