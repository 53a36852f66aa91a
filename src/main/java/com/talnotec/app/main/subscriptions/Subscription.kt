/*
 * Turns a Play Billing ProductDetails into flat price and trial fields, filled once in the
 * constructor and read-only outside the class. Only the first subscription offer is read, and its
 * pricing phases decide which phase counts as the recurring price and whether a free-trial text is
 * produced.
 */
package com.talnotec.app.main.subscriptions

import com.android.billingclient.api.ProductDetails
import com.talnotec.app.getFreeTrialPeriodText

class Subscription(skuDetails: ProductDetails, val type: ProductType) {

    var sKU: String? = null
        private set
    var amountInMicros: Long = 0
        private set
    var currency: String? = null
        private set
    var price: String? = null
        private set
    /**
     * Set to an empty string whenever no free first phase is found.
     */
    var freeTrialPeriod: String? = null
        private set

    init {
        configureSubscriptionFromSkuDetails(skuDetails)
    }

    private fun configureSubscriptionFromSkuDetails(skuDetails: ProductDetails) {
        sKU = skuDetails.productId

        //Get original price
        val listProducts = skuDetails.subscriptionOfferDetails
            ?.get(0)
            ?.pricingPhases
            ?.pricingPhaseList
        // With two or more phases, the first is treated as introductory and index 1 as the regular
        // price. For example, phases [0 micros over P1W, 4990000 micros over P1M] give
        // amountInMicros 4990000 and a trial text built from P1W. A null phase list makes the !!
        // throw, so the product must carry at least one subscription offer.
        if (listProducts?.size!! > 1) {
            amountInMicros = skuDetails.subscriptionOfferDetails
                ?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(1)!!
                .priceAmountMicros
            currency = skuDetails.subscriptionOfferDetails
                ?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(1)!!
                .priceCurrencyCode
            price = skuDetails.subscriptionOfferDetails
                ?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(1)!!
                .formattedPrice

            //Get Free Trial
            freeTrialPeriod = if (listProducts[0].priceAmountMicros == 0L) {
                getFreeTrialPeriodText(
                    skuDetails.subscriptionOfferDetails
                        ?.get(0)
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.get(0)!!
                        .billingPeriod
                )
            } else {
                ""
            }
        } else {
            //Get original price
            amountInMicros = skuDetails.subscriptionOfferDetails
                ?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(0)!!
                .priceAmountMicros
            currency = skuDetails.subscriptionOfferDetails
                ?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(0)!!
                .priceCurrencyCode
            price = skuDetails.subscriptionOfferDetails
                ?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(0)!!
                .formattedPrice

            //Get Free Trial
            freeTrialPeriod = ""
        }
    }
}
