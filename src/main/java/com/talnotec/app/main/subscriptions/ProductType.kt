package com.talnotec.app.main.subscriptions

/** What a store product is: a monthly or yearly subscription, or a consumable coin bundle. */
enum class ProductType {
    SUBSCRIPTION_MONTHLY,
    SUBSCRIPTION_YEARLY,
    CONSUMABLE
}
