/*
 * Renders SkuDetailsAdapter rows and OfferAppliedDialog under Robolectric and compares their
 * visible text, read through texts(), with expected strings. Both views read global state from
 * InternalConfig and SdkUiInitializer, so each test sets that state before building anything.
 * show() sets the amount and offers, adds a headless fragment to a new FragmentActivity, opens the
 * dialog and returns the last AlertDialog Robolectric recorded.
 */
package com.payu.ui

import android.app.*
import android.graphics.Paint
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.*
import com.payu.base.models.*
import com.payu.ui.model.adapters.SkuDetailsAdapter
import com.payu.ui.view.customViews.OfferAppliedDialog
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The visible texts under a view, in layout order; the example prints them too. */
fun texts(view: View): String = when {
    // An invisible or gone view adds nothing, and neither do any of its children.
    view.visibility != View.VISIBLE -> ""
    // Each TextView adds its text after a bar, so two views "A" and "B" give "|A|B".
    view is TextView -> "|${view.text}"
    // Children are visited depth first, in child order.
    view is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
    else -> ""
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-xxhdpi")
class OfferScreensTest {
    @Test
    fun skuRowsShowTheirOffers() {
        // The no-cost EMI row "Bag" shows this total as "₹30.00 OFF".
        InternalConfig.emiOfferInfo = EmiOfferInfo(NceDiscount(30.0))
        // The rows cover a cashback offer, an instant offer, a no-cost EMI offer and a plain row
        // with no offer.
        val offers = arrayListOf(
            OfferInfo(description = "Cards", offerType = "CASHBACK", sku = Sku("1", "Shoes", "100", 2.0), discountDetailsOfOffers = DiscountDetails(50.0)),
            OfferInfo(description = "Flat", offerType = "INSTANT", sku = Sku("2", "Cap", "40.5"), discountDetailsOfOffers = DiscountDetails(5.0)),
            OfferInfo(description = "EMI", sku = Sku("3", "Bag", "300"), isNoCostEmi = true),
            OfferInfo(description = "Plain", sku = Sku("4", "Belt", "10")),
        )
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val skus = SkuDetailsAdapter(activity, offers)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = skus }
        activity.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()
        // Shoes costs 100 × quantity 2 = ₹200.00 and shows a ₹50.00 cashback, Cap's "40.5" becomes
        // ₹40.50 with ₹5.00 OFF, and Belt shows only its price.
        assertEquals("|Shoes|Cards|₹200.00|₹50.00\nCashback|Cap|Flat|₹40.50|₹5.00 OFF|Bag|EMI|₹300.00|₹30.00 OFF|Belt|Plain|₹10.00", texts(list))
        val row = list.findViewHolderForAdapterPosition(0) as SkuDetailsAdapter.ViewHolder
        // Rebinding the Shoes holder at position 3 checks that the offer views set for Shoes are
        // hidden again when the row is reused for Belt.
        skus.onBindViewHolder(row, 3)
        assertEquals("|Belt|Plain|₹10.00", texts(row.itemView))
    }

    private fun show(selected: SelectedOfferInfo, userSelected: OfferInfo? = null): AlertDialog {
        SdkUiInitializer.apiLayer = BaseApiLayer(PayUPaymentParams("500"))
        InternalConfig.selectedOfferInfo = selected
        InternalConfig.userSelectedOfferInfo = userSelected
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "offer").commitNow()
        OfferAppliedDialog(activity, fragment).showOfferAppliedDialog()
        // Robolectric records the dialog, so it can be fetched without a reference from
        // OfferAppliedDialog.
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    private fun AlertDialog.texts() = texts(window!!.decorView)

    private fun AlertDialog.payableAmount() = findViewById<TextView>(R.id.tvPayableAmount)

    @Test
    fun dialogShowsEachKindOfSaving() {
        // The key is offerKey plus skuId, so offer o1 on SKU s1 is "o1s1".
        val offers = hashMapOf("o1s1" to OfferInfo())
        // Auto-apply is on by default, so the title is "Best offer applied". Only the 50 instant
        // discount is taken off, giving 500 − 50 = ₹450.00.
        assertEquals("|Best offer applied|₹50.00 instant discount + ₹20.00 cashback|Payable now|₹500.00|₹450.00",
            show(SelectedOfferInfo(offers, totalCashbackDiscount = 20.0, totalInstantDiscount = 50.0)).texts())

        // The user's o1 on s1 matches key "o1s1", so the selection stands; with only cashback, the
        // dialog shows the cashback instead of a new payable amount.
        val cashback = show(SelectedOfferInfo(offers, isSkuOffer = true, totalCashbackDiscount = 20.0), OfferInfo("o1", sku = Sku("s1"), isSkuOffer = true))
        assertEquals("|Offer applied|You save ₹20.00 with this offer|Cashback you will receive|₹20.00", cashback.texts())
        assertEquals(ResourcesCompat.getFont(cashback.context, R.font.roboto_medium), cashback.payableAmount().typeface)

        // With auto-apply off the title is "Offer applied", and the instant 50 still takes 500
        // down to ₹450.00.
        val instant = show(SelectedOfferInfo(offers, isAutoApply = false, totalInstantDiscount = 50.0))
        assertEquals("|Offer applied|You save ₹50.00 with this offer|Payable now|₹500.00|₹450.00", instant.texts())
        // tvPayableAmount is drawn struck through.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, instant.payableAmount().paintFlags)
    }

    @Test
    fun dialogTellsOfABetterOfferAndCloses() {
        // The user's o2 is not among the applied offers, so the dialog reports a better offer and
        // clears userSelectedOfferInfo.
        val dialog = show(SelectedOfferInfo(hashMapOf("o1" to OfferInfo()), totalInstantDiscount = 50.0), OfferInfo("o2"))
        assertNull(InternalConfig.userSelectedOfferInfo)
        assertTrue(dialog.texts().startsWith("|Better offer found|Your selected offer could not be applied|"))
        dialog.findViewById<View>(R.id.ivCloseIcon).performClick()
        assertFalse(dialog.isShowing)

        // This dialog closes itself: it is still showing after 14 seconds and gone by 15.
        val timed = show(SelectedOfferInfo(hashMapOf(), totalInstantDiscount = 50.0))
        // idleFor advances Robolectric's clock and runs any delayed tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(14, SECONDS)
        assertTrue(timed.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(1, SECONDS)
        assertFalse(timed.isShowing)
    }
}
