/*
 * Shows wallet products in the embedded_wallet_item layout, using the base adapter's binding and
 * making the whole row clickable, so a tap passes that row's ProductDetails to
 * productClickedCallback.
 */
package com.talnotec.app.main.livestream.gifts.embeddedwallet

import android.view.View
import com.android.billingclient.api.ProductDetails
import com.talnotec.app.R
import com.talnotec.app.main.settings.wallet.WalletBaseAdapter

class EmbeddedWalletAdapter(callback: (ProductDetails) -> Unit) : WalletBaseAdapter(callback) {

    override var itemType: Int = R.layout.embedded_wallet_item

    override fun getViewHolder(view: View, viewType: Int): EmbeddedWalletViewHolder = EmbeddedWalletViewHolder(view)

    inner class EmbeddedWalletViewHolder(itemView: View) : WalletProductsBaseViewHolder(itemView) {
        override fun bind(item: ProductDetails) {
            super.bind(item)
            // The listener is set again on each bind, so a recycled row always reports the product
            // it is showing now.
            itemView.setOnClickListener { productClickedCallback.invoke(item) }
        }
    }
}
