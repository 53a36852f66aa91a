/*
 * Shows the gift grid with the user's coin balance and an optional message, and hands a tapped
 * gift to the host through a weakly held callback. The host is asked to purchase the gift or to
 * open the wallet, depending on how the price compares with the balance. The balance is fetched
 * from the server when the fragment resumes or is unhidden. Each reply updates the coin label, but
 * rebinds the grid only on the first load or when the amount changed. Hiding pauses the visible
 * animations and clears their selected background, and showing resumes them and re-enables clicks
 * that a tap had locked.
 */
package com.talnotec.app.main.livestream.gifts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.live.Gift
import com.talnotec.app.databinding.FragmentGiftsBinding
import com.talnotec.app.getDelimiter
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.main.widget.GridSpacingItemDecoration
import com.talnotec.app.main.widget.NoScrollGridLayoutManager
import java.lang.ref.WeakReference

class GiftsFragment : Fragment() {

    private lateinit var binding: FragmentGiftsBinding
    private lateinit var giftsAdapter: GiftsAdapter
    private var previousBalance: Int = 0

    //flag to handle the first balance server call. done in order to show
    //progress loader and not set gift item balance to 0
    private var firstLoad = WalletManager.balance == 0

    //in case the user want to write a message when he's gifting
    var userMessage: String? = null
        set(value) {
            field = value
            setupUserMessage()
        }

    //callback into the live stream fragment
    var callback: WeakReference<GiftCallback>? = null

    /**
     * Uses the same comparison as the adapter's dimming: a balance equal to the price buys the
     * gift, and a lower one opens the wallet.
     */
    private val giftClickedCallback: (gift: Gift) -> Unit = { gift ->
        if (WalletManager.balance < gift.price) {
            callback?.get()?.showEmbeddedWallet(gift)
        } else {
            callback?.get()?.purchasedGift(gift)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentGiftsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.coinsTextView.text = WalletManager.balance.getDelimiter()

        setupRecyclerView()
        setupUserMessage()
        showLoader(firstLoad)

        binding.topUpTextView.setOnClickListener {
            //open the embedded wallet for the gift at index 2
            val topUpItem = WalletManager.availableGifts[2]
            callback?.get()?.showEmbeddedWallet(topUpItem)
        }

        binding.userCommentTextView.setOnClickListener {
            callback?.get()?.dismissGiftsFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        // isVisible is false while the fragment is hidden, so a hidden fragment skips the server
        // call until onHiddenChanged shows it.
        if (isVisible) {
            updateUserBalance()
            giftsAdapter.enableClicks(true)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            pauseGifts()
        } else {
            giftsAdapter.enableClicks(true)
            updateUserBalance()
            playGifts()
        }
    }

    fun updateUserBalance() {
        WalletManager.getBalanceFromServer { newBalance ->
            binding.coinsTextView.text = newBalance.getDelimiter()

            // previousBalance starts at 0, so a first reply of 1200 rebinds and stores 1200; a
            // later reply of 1200 leaves the grid and loader untouched.
            if (firstLoad || (previousBalance != newBalance)) {
                if (firstLoad) {
                    firstLoad = false
                    giftsAdapter.notifyDataSetChanged()
                } else {
                    //balance changed, refresh every gift item so its dim state is updated
                    giftsAdapter.notifyItemRangeChanged(0, WalletManager.availableGifts.size)
                }
                previousBalance = newBalance
                showLoader(false)
            }
        }
    }

    private fun setupUserMessage() {
        binding.userCommentTextView.text = userMessage
        binding.userCommentLayout.visibility = if (userMessage?.trim().isNullOrBlank()) { View.GONE } else { View.VISIBLE}
    }

    private fun setupRecyclerView() {
        giftsAdapter = GiftsAdapter(giftClickedCallback)
        binding.giftsRecyclerView.apply {
            layoutManager = NoScrollGridLayoutManager(context, 4, false)
            adapter = giftsAdapter
            addItemDecoration(
                GridSpacingItemDecoration(
                    4,
                    resources.getDimension(R.dimen.gift_item_margin).toInt(),
                    true
                )
            )
            setHasFixedSize(true)
        }
    }

    private fun showLoader(show: Boolean) {
        val visibility = if (show) { View.VISIBLE } else { View.GONE }
        binding.giftsProgressBar.visibility = visibility
        binding.giftsProgressBarContainer.visibility = visibility
    }

    private fun pauseGifts() {
        // Null when the fragment is detached; animations are still paused, but backgrounds are
        // left as they are.
        val defaultBackgroundDrawable = context?.let { ContextCompat.getDrawable(
            it,
            R.drawable.gift_item_background
        ) }
        // Only attached child views are touched; items scrolled off or recycled get the default
        // background back when they are bound.
        for (i in 0 until binding.giftsRecyclerView.childCount) {
            val viewAtPosition = binding.giftsRecyclerView.getChildAt(i)
            viewAtPosition.findViewById<LottieAnimationView>(R.id.lottieView).pauseAnimation()

            if (defaultBackgroundDrawable != null) {
                viewAtPosition.findViewById<LottieAnimationView>(R.id.lottieView).background = defaultBackgroundDrawable
            }
        }
    }

    private fun playGifts() {
        for (i in 0 until binding.giftsRecyclerView.childCount) {
            val viewAtPosition = binding.giftsRecyclerView.getChildAt(i)
            viewAtPosition.findViewById<LottieAnimationView>(R.id.lottieView).playAnimation()
        }
    }

    companion object {
        const val TAG = "GiftsFragment"
    }
}
