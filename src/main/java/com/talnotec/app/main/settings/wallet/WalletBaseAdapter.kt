/*
 * Binds billing product details into rows that all share the single layout the subclass names in
 * itemType, showing a coin-count title and the one-time price. It also holds
 * productClickedCallback and an isLoading switch that hides every row.
 */
package com.talnotec.app.main.settings.wallet

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.talnotec.app.R
import com.talnotec.app.localizedCoins
import com.talnotec.app.main.widget.GenericAdapter

abstract class WalletBaseAdapter(val productClickedCallback: (ProductDetails)->Unit): GenericAdapter<ProductDetails>() {
   /**
    * getLayoutId returns this value for every position, so each row uses the same layout.
    */
   abstract var itemType: Int
   abstract override fun getViewHolder(view: View, viewType: Int) : WalletProductsBaseViewHolder
   var isLoading = false

   override fun getItemCount(): Int {
      // While isLoading is true, zero rows are reported and the items stay stored. RecyclerView
      // needs a notify call to see the count change.
      return if(isLoading) 0 else super.getItemCount()
   }
   override fun getLayoutId(position: Int, obj: ProductDetails) = itemType

   open inner class WalletProductsBaseViewHolder (itemView: View): RecyclerView.ViewHolder(itemView), GenericAdapter.Binder<ProductDetails> {
      override fun bind(item: ProductDetails) {
         itemView.findViewById<TextView>(R.id.walletProductName).text = item.title.localizedCoins()
         // This is null for products without a one-time offer, such as subscriptions, so the price
         // view is then left with no text.
         itemView.findViewById<AppCompatTextView>(R.id.walletProductPrice).text = item.oneTimePurchaseOfferDetails?.formattedPrice
      }
   }
}
