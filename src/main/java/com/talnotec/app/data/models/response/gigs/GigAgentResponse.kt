package com.talnotec.app.data.models.response.gigs

import java.io.Serializable

/** A ticket seller of a gig: its name and the page that sells the tickets. */
class GigAgentResponse(val name: String = "", val url: String = "") : Serializable
