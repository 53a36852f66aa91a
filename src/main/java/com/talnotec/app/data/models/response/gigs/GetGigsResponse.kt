package com.talnotec.app.data.models.response.gigs

/** gigs/getGigList. */
class GetGigsResponse(val data: List<GigItemResponse> = emptyList())
