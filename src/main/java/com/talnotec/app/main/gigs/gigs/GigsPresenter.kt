package com.talnotec.app.main.gigs.gigs

interface GigsPresenter {
    /** Gigs of [country]; an empty string asks for all countries. */
    fun requestGigs(country: String)
    fun unSubscribe()
}
