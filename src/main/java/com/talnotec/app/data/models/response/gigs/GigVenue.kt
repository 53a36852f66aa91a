package com.talnotec.app.data.models.response.gigs

import java.io.Serializable

/** Where a gig takes place. */
class GigVenue(val name: String = "", val city: String = "", val country: String = "") : Serializable
