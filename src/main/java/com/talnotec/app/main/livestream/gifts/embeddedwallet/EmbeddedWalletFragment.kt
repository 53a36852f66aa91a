/*
 * Shows a coin shop inside the gift flow: it reads the gift from its arguments, lists store
 * products through EmbeddedWalletAdapter and preselects a bundle that covers what the gift still
 * costs. setupAdapter attaches the adapter and turns loading on. Each setLoadingIndicator call
 * switches the spinner and buy button, then after a short delay either makes the one-time bundle
 * pick or restores the current highlight. Buying goes through the base class, while cancelling and
 * dismissing a purchase close the wallet through the weakly held GiftCallback.
 */
package com.talnotec.app.main.livestream.gifts.embeddedwallet

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.talnotec.app.R
import com.talnotec.app.data.models.response.live.Gift
import com.talnotec.app.databinding.FragmentEmbeddedWalletBinding
import com.talnotec.app.getDelimiter
import com.talnotec.app.main.livestream.gifts.GiftCallback
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.main.settings.wallet.WalletBaseFragment
import com.talnotec.app.main.widget.NoScrollLinearLayoutManager
import com.talnotec.app.sharedpreferences.PersistedPreferences
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EmbeddedWalletFragment : WalletBaseFragment() {

    companion object {
        /**
         * newInstance stores the gift under this key, and onViewCreated reads it back into
         * viewModel.gift.
         */
        private const val ARG_GIFT = "gift"

        fun newInstance(gift: Gift): EmbeddedWalletFragment = EmbeddedWalletFragment().apply {
            arguments = bundleOf(ARG_GIFT to gift)
        }
    }

    private lateinit var binding: FragmentEmbeddedWalletBinding
    /**
     * It is held weakly, so cancel and dismiss do nothing once the host has been
     * garbage-collected.
     */
    var callback: WeakReference<GiftCallback>? = null
    /**
     * Only the first delayed pass in setLoadingIndicator picks a bundle automatically; later
     * passes only reapply the highlight.
     */
    private var isFirstTimeLoading = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEmbeddedWalletBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // A missing or non-Gift value leaves gift null, and selectRequiredCoinBundle then
            // returns without selecting anything.
            viewModel.gift = it.getParcelable<Parcelable>(ARG_GIFT) as? Gift
        }

        binding.walletBuyButton.setOnClickListener {
            viewModel.selectedProduct?.let {
                // The button stays disabled until setLoadingIndicator runs with isLoading false,
                // so repeated taps cannot start another purchase.
                binding.walletBuyButton.isEnabled = false
                buyProductClickedCallback.invoke(it)
            }
        }
        binding.walletCancelButton.setOnClickListener { callback?.get()?.hideEmbeddedWallet() }
    }

    /**
     * Rows are matched by comparing list index with child index, so product i must be laid out as
     * child i. An unknown product gives -1, which fades every row to 0.5 and hides all indicators.
     */
    private val selectedProductCallback: (ProductDetails) -> Unit = { product ->
        viewModel.selectedProduct = product

        val position = viewModel.products.indexOf(product)
        val itemCount = binding.walletRecyclerView.childCount
        for (i in 0 until itemCount) {
            val child = binding.walletRecyclerView.getChildAt(i)

            if (position == i) {
                child.findViewById<View>(R.id.topSelectionIndicator).visibility = View.VISIBLE
                child.findViewById<View>(R.id.bottomSelectionIndicator).visibility = View.VISIBLE
                child.findViewById<ConstraintLayout>(R.id.embeddedWalletItemRootLayout).alpha = 1F
            } else {
                child.findViewById<View>(R.id.topSelectionIndicator).visibility = View.GONE
                child.findViewById<View>(R.id.bottomSelectionIndicator).visibility = View.GONE
                child.findViewById<ConstraintLayout>(R.id.embeddedWalletItemRootLayout).alpha = .5F
            }
        }
    }

    override fun setupAdapter() {
        walletAdapter = EmbeddedWalletAdapter(selectedProductCallback)

        binding.walletRecyclerView.apply {
            layoutManager = NoScrollLinearLayoutManager(context, false)
            adapter = walletAdapter
            setHasFixedSize(true)
        }

        // No expiry is given, so the spinner stays until a later call passes false.
        setLoadingIndicator(true, 0L)
    }

    override fun setUserBalance(coins: Int?) {
        binding.coinsTextView.text = WalletManager.balance.getDelimiter()
    }

    override fun setLoadingIndicator(isLoading: Boolean, expiryTime: Long) {
        walletAdapter.isLoading = isLoading
        binding.walletProgressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        // A full refresh makes every row rebind with the adapter's new isLoading flag.
        walletAdapter.notifyDataSetChanged()

        // With a positive expiry the spinner clears itself. For example, 3000 runs
        // setLoadingIndicator(false, 0L) three seconds later, even if loading already ended.
        if (isLoading && expiryTime > 0) lifecycleScope.launch(Dispatchers.Main) {
            delay(expiryTime)
            setLoadingIndicator(false, 0L)
        }

        binding.walletBuyButton.isEnabled = !isLoading

        // The short delay lets the RecyclerView lay out rows after the refresh, because selection
        // styling only touches the children that are attached.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(50)

            if (isFirstTimeLoading) {
                isFirstTimeLoading = false
                selectRequiredCoinBundle()
            } else viewModel.selectedProduct?.let {
                selectedProductCallback(it)
            }

        }
    }

    // Selects the first bundle whose coin amount, parsed from its title, covers the missing balance for the gift.
    private fun selectRequiredCoinBundle() {
        val gift = viewModel.gift ?: return
        // For example, a price of 120 with a balance of 50 gives 70. A balance above the price
        // gives a negative value, so the first parsed bundle qualifies.
        val shortfall = (gift.price - WalletManager.balance)
        val index = viewModel.products.map {
            // This drops the title's last word and keeps only the digits. For example, "500 Coins
            // (Shop)" becomes 500. A title with no digits counts as 0.
            it.title.split(" ").dropLast(1).joinToString(" ").replace("[^0-9]".toRegex(), "").toIntOrNull() ?: 0
        }.indexOfFirst { it >= shortfall }
        // If no bundle covers the gap, nothing is selected and the spinner is shown again.
        if (index < 0) {
            binding.walletProgressBar.visibility = View.VISIBLE
            return
        }

        selectedProductCallback(viewModel.products[index])
    }

    override val purchaseProductCallback: (Purchase?, String?, Throwable?, DialogInterface.OnClickListener?) -> Unit =
        { purchase, coinValue, error, onClickListener ->

            val purchaseAlreadyPending =
                PersistedPreferences.getInstance().purchaseIsAlreadyPending(context, purchase)
            val dismissAction =
                if (error == null && (purchase == null || purchase.purchaseState == Purchase.PurchaseState.PURCHASED || !purchaseAlreadyPending && purchase.purchaseState == Purchase.PurchaseState.PENDING))
                    DialogInterface.OnClickListener { _, _ ->  callback?.get()?.hideEmbeddedWallet() }
                    else null

            super.purchaseProductCallback.invoke(purchase, coinValue, error, dismissAction)
        }
}
