package com.talnotec.app.main.livestream.gifts

import com.talnotec.app.data.models.response.live.Gift

/** What the gifts picker and the embedded wallet ask of the live screen. */
interface GiftCallback {
    fun showEmbeddedWallet(gift: Gift)
    fun purchasedGift(gift: Gift)
    fun dismissGiftsFragment()
    fun hideEmbeddedWallet()
}
