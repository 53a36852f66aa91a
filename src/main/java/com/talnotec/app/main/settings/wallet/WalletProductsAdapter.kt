/*
 * Binds each store product to a wallet_item row and wires its price view to the click callback
 * passed to the constructor. The base adapter does the shared binding. This subclass adds a width
 * pass after layout so that every price view ends up as wide as the widest one measured.
 */
package com.talnotec.app.main.settings.wallet

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.ProductDetails
import com.talnotec.app.R

class WalletProductsAdapter(callback: ((ProductDetails) -> Unit)) : WalletBaseAdapter(callback) {

    override fun getViewHolder(view: View, viewType: Int): WalletProductsViewHolder {
        return WalletProductsViewHolder(view)
    }

    override var itemType: Int = R.layout.wallet_item

    /**
     * This is the widest price view seen so far, in pixels. All holders share it, and it only ever
     * grows.
     */
    private var maxWidth: Int = 0

    inner class WalletProductsViewHolder(itemView: View) : WalletBaseAdapter.WalletProductsBaseViewHolder(itemView) {
        override fun bind(item: ProductDetails) {
            itemView.apply {
                super.bind(item)
                findViewById<AppCompatTextView>(R.id.walletProductPrice).apply {
                    setOnClickListener {
                        productClickedCallback(item)
                    }
                    // Align all price buttons to the widest one measured so far
                    post {
                        // The width is read inside post so the view has already been measured.
                        // Example: if rows measure 120 and then 150, each raises maxWidth and
                        // rebinds every row. After that, each row is pinned to 150, and the pinned
                        // rows measure 150, so they fall into the else branch and stop rebinding.
                        val newWidth = measuredWidth
                        if (maxWidth < newWidth) {
                            maxWidth = newWidth
                            notifyDataSetChanged()
                        } else {
                            layoutParams = (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                                width = maxWidth
                            }
                        }
                    }
                }
            }
        }
    }

}
