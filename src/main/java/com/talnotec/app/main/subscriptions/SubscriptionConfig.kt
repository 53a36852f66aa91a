/*
 * Holds the product identifiers configured for one ProductType and the Subscription objects built
 * for them. The identifiers come from a string-array resource chosen by type at construction.
 * Callers then add Subscription entries and may sort them by price, after which the first entry is
 * the one displayed.
 */
package com.talnotec.app.main.subscriptions

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.utility.Utils

class SubscriptionConfig(val type: ProductType) {

    val subscriptions: MutableList<Subscription> = mutableListOf()
    val skuList: List<String>

    init {
        skuList = loadSkuArray()
    }

    private fun loadSkuArray(): List<String> {
        // The when expression covers every ProductType case here, so each type maps to exactly one
        // resource array.
        return when(type) {
            ProductType.SUBSCRIPTION_MONTHLY -> Utils.getArrayValue(R.array.monthly_products_identifiers, TalnoTecApp.getInstance())
            ProductType.SUBSCRIPTION_YEARLY -> Utils.getArrayValue(R.array.yearly_products_identifiers, TalnoTecApp.getInstance())
            ProductType.CONSUMABLE -> Utils.getArrayValue(R.array.in_app_purchases, TalnoTecApp.getInstance())
        }
    }

    /**
     * Counts configured identifiers, unlike haveSingleTier, which counts the Subscription objects
     * actually added.
     */
    fun haveSingleSubscription(): Boolean {
        return skuList.size == 1
    }

    fun getSubscriptionToDisplay(): Subscription? {
        return subscriptions.firstOrNull()
    }

    fun addSubscription(subscription: Subscription) {
        subscriptions.add(subscription)
    }

    fun getSubscriptionAt(position: Int): Subscription? {
        return subscriptions.getOrNull(position)
    }

    fun sortSubscriptionsAscending() {
        // Sorts cheapest first by micros, so getSubscriptionToDisplay then returns the lowest
        // price; the sort is stable, so equal prices keep insertion order.
        subscriptions.sortWith { p1, p2 -> p1.amountInMicros.compareTo(p2.amountInMicros) }
    }

    fun haveSingleTier(): Boolean = subscriptions.size == 1

    /**
     * Returns an empty string when no subscription was added or its trial field is null.
     */
    fun getTrialText(): String = getSubscriptionToDisplay()?.freeTrialPeriod ?: ""

}
