package com.talnotec.app.data.models.response.gigs

/** gigs/getGig. */
class GetGigResponse(val data: GigItemResponse? = null)
