/*
 * Renders the purchasable gifts as a grid of animated items. Any gift that costs more than the
 * current wallet balance is dimmed and shows a top-up row. Each bind reads the gift list and the
 * balance from WalletManager and recomputes the dim state, so a balance change shows only after
 * the owner asks for a rebind. A tap reports the gift through the constructor callback, then
 * blocks every item's clicks through one shared flag until enableClicks(true) is called.
 */
package com.talnotec.app.main.livestream.gifts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.live.Gift
import com.talnotec.app.getDelimiter
import com.talnotec.app.getDpToPx
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.utility.Utils

class GiftsAdapter(val giftClickedCallback: (gift: Gift) -> Unit) : RecyclerView.Adapter<GiftsAdapter.GiftViewHolder>() {

    /**
     * Read once when the adapter is built and never reassigned here; the item count and binding
     * both index into this list.
     */
    private var gifts = WalletManager.availableGifts
    /**
     * Shared by all holders because GiftViewHolder is an inner class, so one tap locks the whole
     * grid.
     */
    private var clickEnabled = true

    inner class GiftViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(gift: Gift) {
            val context = itemView.context

            val lottieView = itemView.findViewById<LottieAnimationView>(R.id.lottieView)
            val giftNameTextView = itemView.findViewById<AppCompatTextView>(R.id.giftNameTextView)
            val giftPriceTextView = itemView.findViewById<AppCompatTextView>(R.id.giftPriceTextView)

            // A recycled or rebound item starts unselected.
            lottieView.background = ContextCompat.getDrawable(context, R.drawable.gift_item_background)

            //set animation
            lottieView.setAnimation(gift.animationResource)
            lottieView.playAnimation()

            //show name
            giftNameTextView.text = gift.name

            //show price
            giftPriceTextView.text = gift.price.getDelimiter() + " Coins"

            //check if user can treat this gift. in case he doesnt,
            //then make it dim
            val alpha = if (gift.price > WalletManager.balance) {
                DIM_ALPHA_VALUE
            } else { NO_DIM_ALPHA_VALUE }
            val visibility = if (gift.price > WalletManager.balance) {
                View.VISIBLE
            } else { View.GONE }
            itemView.findViewById<LinearLayout>(R.id.topUpLayout).visibility = visibility
            lottieView.alpha = alpha
            giftNameTextView.alpha = alpha
            giftPriceTextView.alpha = alpha

            itemView.setOnClickListener {
                if (!clickEnabled) {
                    return@setOnClickListener
                }
                // Cleared before the callback runs, so a second tap arriving while the host reacts
                // is ignored.
                clickEnabled = false

                lottieView.background = ContextCompat.getDrawable(context, R.drawable.gift_selected_item_background)

                giftClickedCallback(gift)
            }

            // Four columns share the screen width minus 50dp; on a 1080px screen where 50dp is
            // 150px, each item gets 930 / 4 = 232px after integer division.
            val itemWidth = (Utils.getScreenWidth() - getDpToPx(50)) / 4

            //set width
            val rootLayout = itemView.findViewById<ConstraintLayout>(R.id.giftItemRootLayout)
            rootLayout.layoutParams.width = itemWidth
        }
    }

    companion object {
        private const val DIM_ALPHA_VALUE = 0.3f
        private const val NO_DIM_ALPHA_VALUE = 1f
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): GiftViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.gift_item, parent, false)
        return GiftViewHolder(view)
    }

    override fun getItemCount(): Int = gifts.size

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        holder.bind(gifts[position])
    }

    fun enableClicks(enable: Boolean) {
        clickEnabled = enable
    }
}
