/*
 * The gigs screen's side of GigsPresenterImpl, which calls it on the main thread.
 */
package com.talnotec.app.main.gigs.gigs

import com.talnotec.app.data.models.response.gigs.GetGigsResponse

interface GigsView {
    fun showLoading()
    fun hideLoading()
    fun onRequestGigsCompleted(getGigsResponse: GetGigsResponse)
    fun onError()
    fun onRequestGigsError(message: String)
    fun onNoNetworkConnection()
}
