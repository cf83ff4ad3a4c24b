/*
 * Binds a list of offer entries into RecyclerView rows that show an SKU name, a description, a
 * total amount and an optional discount label. onCreateViewHolder inflates each row, and its
 * ViewHolder looks up the four text views once. onBindViewHolder then reads the entry at the given
 * position, fills those views, and calls getDiscountText to build the label. The list is a public
 * mutable property and getItemCount reads its current size, so any caller that changes it must
 * notify the adapter.
 */
package com.payu.ui.model.adapters

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.ui.R
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

import java.util.ArrayList

class SkuDetailsAdapter(val context: Activity, var offersList: ArrayList<OfferInfo>) :
    RecyclerView.Adapter<SkuDetailsAdapter.ViewHolder>() {

    /**
     * Builds "amount label" on one line, and if that string's character count is above 1.2% of the
     * system screen width in pixels, uses the payu_sku_discount_string format with the same two
     * parts instead. On a 1080-pixel-wide screen the limit is 12.96, so a 12-character string is
     * kept and a 13-character one is reformatted.
     */
    private fun getDiscountText(discount: Double, resourceId: Int) =
            run { "${Utils.getFormattedAmount(discount, context, R.string.payu_amount_text)} ${context.getString(resourceId)}" }
                    .run {
                        if (length <= Resources.getSystem().displayMetrics.widthPixels * 0.012)
                            this
                        else context.getString(
                                R.string.payu_sku_discount_string,
                                Utils.getFormattedAmount(discount, context, R.string.payu_amount_text),
                                context.getString(resourceId)
                        )
                    }

    override fun getItemCount(): Int {
        return offersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvOfferName.text = offersList[position].sku?.skuName?.trim()

        holder.tvOfferDetails.visibility = View.VISIBLE
        holder.tvOfferDetails.text = offersList[position].description?.trim()

        holder.tvSKUAmount.visibility = View.VISIBLE
        // Total is unit amount times quantity, and a missing amount or quantity counts as 0.0. For
        // example, 250 × 2 shows 500, and a null quantity shows 0.
        holder.tvSKUAmount.text = Utils.getFormattedAmount(
                ((offersList[position].sku?.skuAmount?.toDouble()
                        ?: 0.0) * (offersList[position].sku?.quantity ?: 0.0)), context)

        // No-cost EMI entries take their discount from the shared InternalConfig EMI info rather
        // than from the entry, so every such row shows the same total.
        val discount = if (offersList[position].isNoCostEmi) InternalConfig.emiOfferInfo?.nceDiscount?.total
        else {
            offersList[position].discountDetailsOfOffers?.discount
        }

        // Visibility is set in both branches because a recycled holder still carries the state of
        // the row it showed before.
        if (discount != null) {
            holder.tvSkuDiscount.visibility = View.VISIBLE
            holder.tvSkuDiscount.text = if (offersList[position].offerType == "CASHBACK")
                getDiscountText(discount, R.string.payu_cashback)
            else
                getDiscountText(discount, R.string.payu_off_text)
        } else holder.tvSkuDiscount.visibility = View.GONE
        // Runs on every bind, including rows whose discount label has just been hidden.
        ViewUtils.updateBackgroundColor(context, holder.tvSkuDiscount, ContextCompat.getColor(context, R.color.payu_color_34A853).toString(), R.color.payu_color_34A853)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.sku_details_list_item, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvOfferName: TextView = itemView.findViewById(R.id.tvOfferName)
        val tvOfferDetails: TextView = itemView.findViewById(R.id.tvOfferDetails)
        val tvSKUAmount: TextView = itemView.findViewById(R.id.tvSKUAmount)
        val tvSkuDiscount: TextView = itemView.findViewById(R.id.tvSkuDiscount)
    }
}
