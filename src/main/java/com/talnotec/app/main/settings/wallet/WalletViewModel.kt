/*
 * Keeps the wallet screen's product list, selected product and optional gift across configuration
 * changes, and holds data only.
 */
package com.talnotec.app.main.settings.wallet

import androidx.lifecycle.ViewModel
import com.android.billingclient.api.ProductDetails
import com.talnotec.app.data.models.response.live.Gift

class WalletViewModel : ViewModel() {
    var products: List<ProductDetails> = emptyList()
    var selectedProduct: ProductDetails? = null
    var gift: Gift? = null
}
