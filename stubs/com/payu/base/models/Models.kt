// Stand-in for the models of the maker's checkout base library, which can't be had: the offers
// and the payment params that the offer screens read.
package com.payu.base.models

object InternalConfig {
    var selectedOfferInfo: SelectedOfferInfo? = null
    var userSelectedOfferInfo: OfferInfo? = null
    var emiOfferInfo: EmiOfferInfo? = null
}

class OfferInfo(
    var offerKey: String? = null, var description: String? = null, var offerType: String? = null, var sku: Sku? = null,
    var discountDetailsOfOffers: DiscountDetails? = null, var isNoCostEmi: Boolean = false, var isSkuOffer: Boolean = false,
)

class Sku(var skuId: String? = null, var skuName: String? = null, var skuAmount: String? = null, var quantity: Double = 1.0)

class DiscountDetails(var discount: Double? = null)

/** The offers applied: offerMap is keyed by offerKey, plus skuId for a SKU offer. */
class SelectedOfferInfo(
    var offerMap: HashMap<String, OfferInfo>? = null, var isSkuOffer: Boolean = false, var isAutoApply: Boolean = true,
    var totalCashbackDiscount: Double? = null, var totalInstantDiscount: Double? = null,
)

class EmiOfferInfo(var nceDiscount: NceDiscount? = null)

class NceDiscount(var total: Double? = null)

class BaseApiLayer(var payUPaymentParams: PayUPaymentParams? = null)

class PayUPaymentParams(var amount: String? = null)
