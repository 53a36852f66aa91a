/*
 * Runs the gigs request on the io scheduler and delivers the result to the GigsView on the main
 * thread: a response, an error message, or a no-network signal. Each request is kept in a
 * CompositeSubscription so unSubscribe can drop pending results.
 */
package com.talnotec.app.main.gigs.gigs

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.gigs.GetGigsResponse
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/** Fetches the gigs (gigs/getGigList) for GigsFragment. */
class GigsPresenterImpl(private val view: GigsView) : GigsPresenter {

    /**
     * Holds every request started here; clear() unsubscribes them all and keeps the composite
     * usable for later requests.
     */
    private val mCompositeSubscription = CompositeSubscription()

    override fun requestGigs(country: String) {
        // Loading is shown here, but nothing in this class hides it; that is left to the view's
        // handling of the callbacks.
        view.showLoading()
        mCompositeSubscription.add(TalnoTecApp.apiServiceInstance.requestGigs(country)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<GetGigsResponse>() {
                override fun onCompleted() {}

                override fun onNext(getGigsResponse: GetGigsResponse) {
                    view.onRequestGigsCompleted(getGigsResponse)
                }

                override fun onCustomError(e: Throwable) {
                    // The same id goes into the user's message and the Firebase report, so a shown
                    // error can be matched to its report.
                    val uuid = UUID.randomUUID().toString()
                    view.onRequestGigsError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    // The request country is part of the reported context, so reports are sorted
                    // by filter.
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "requestGigs/$country")
                }

                override fun onNoNetworkConnection() {
                    view.onNoNetworkConnection()
                }
            }))
    }

    /**
     * Call when the view goes away so no callback reaches a destroyed screen.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}
