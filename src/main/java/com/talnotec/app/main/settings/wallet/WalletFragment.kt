/*
 * Shows the wallet screen, with a coin balance text, a progress bar and a list of products to buy.
 * onCreateView fires a balance refresh through WalletManager and inflates the binding. Every other
 * override uses that binding, so they may only run after onCreateView. setupAdapter builds the
 * product list and starts it loading with no timeout. setLoadingIndicator keeps the adapter's
 * loading flag and the progress bar in step.
 */
package com.talnotec.app.main.settings.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnotec.app.R
import com.talnotec.app.getDelimiter
import com.talnotec.app.databinding.WalletFragmentBinding
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.main.widget.Separator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WalletFragment : WalletBaseFragment() {

    private lateinit var binding: WalletFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The balance request starts before the view is even inflated, so it can be in flight
        // while the layout is built.
        WalletManager.getBalanceFromServer(null)
        binding = WalletFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun setupAdapter() {
        walletAdapter = WalletProductsAdapter(buyProductClickedCallback)
        binding.walletRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = walletAdapter
            addItemDecoration(
                Separator(
                    ContextCompat.getDrawable(context, R.drawable.separator),
                    false,
                    true
                )
            )
            setHasFixedSize(true)
        }
        // An expiry of 0 starts no timer, so the spinner stays until some other call passes false.
        setLoadingIndicator(true, 0)
    }

    override fun setUserBalance(coins: Int?) {
        // A null argument falls back to the balance WalletManager already holds.
        val totalCoins = coins ?: WalletManager.balance
        binding.walletBalanceTextView.text = totalCoins.getDelimiter()
    }

    override fun setLoadingIndicator(isLoading: Boolean, expiryTime: Long) {
        walletAdapter.isLoading = isLoading
        binding.walletProgressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        // The whole list is redrawn so every row picks up the new isLoading flag.
        walletAdapter.notifyDataSetChanged()
        // Example: (true, 5000) shows the spinner and hides it 5 seconds later through a coroutine
        // tied to the fragment's lifecycle. (true, 0) and any false call schedule nothing, and the
        // delayed call itself passes 0, so it never chains.
        if (isLoading && expiryTime > 0) {
            lifecycleScope.launch(Dispatchers.Main) {
                delay(expiryTime)
                setLoadingIndicator(false, 0)
            }
        }
    }

    companion object {
        fun newInstance() = WalletFragment()
    }
}
