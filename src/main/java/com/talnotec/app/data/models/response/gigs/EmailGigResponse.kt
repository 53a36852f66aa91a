package com.talnotec.app.data.models.response.gigs

import com.google.gson.annotations.SerializedName

/** gigs/emailGig. */
class EmailGigResponse(@SerializedName("msg") val message: String? = null)
