/*
 * Relays three network requests from a viewer screen to ExoPlayerProviderImpl and turns each
 * outcome into a call on ExoPlayerView. Each method hands the provider an anonymous callback that
 * maps a result, an error and a no-network event onto the view's matching methods, so the view
 * never talks to the provider itself. unSubscribe should be called when the view goes away so
 * pending requests stop before their results reach it.
 */
package com.talnotec.app.main.livestream.user

import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.main.common.ProviderResponse

class ExoPlayerPresenterImpl(exoPlayerView : ExoPlayerView) : ExoPlayerPresenter {

    private val mExoPlayerProvider : ExoPlayerProvider
    private val mExoPlayerView : ExoPlayerView

    init {
        // The provider is built here rather than passed in, so the view is the only dependency the
        // caller supplies.
        mExoPlayerProvider = ExoPlayerProviderImpl()
        mExoPlayerView = exoPlayerView
    }


    override fun startStream() {
        mExoPlayerProvider.getInitStream(object : ProviderResponse.ActionCallback<AlreadyInitiatedStreamResponse>(){
            override fun onResult(result: AlreadyInitiatedStreamResponse) {
                mExoPlayerView.onGetInitStreamCompleted(result)
            }

            override fun onError(e: Throwable?,message : String?) {
                mExoPlayerView.onGetInitStreamError(e)
            }

            override fun onNoNetwork() {
                // All three requests share the same no-network handler on the view.
                mExoPlayerView.onNoNetwork()
            }
        })
    }

    override fun setViewer(streamId: String) {
        mExoPlayerProvider.setViewer(object : ProviderResponse.ActionCallback<SetViewerSuccessResponse>(){
            override fun onResult(result: SetViewerSuccessResponse) {
                mExoPlayerView.onSetViewerSuccess(result)
            }

            override fun onError(e: Throwable?,message : String?) {
                mExoPlayerView.onSetViewerError(e)
            }

            override fun onNoNetwork() {
                mExoPlayerView.onNoNetwork()
            }
        },streamId)
    }

    override fun unsetViewer(streamId: String) {
        mExoPlayerProvider.unsetViewer(object : ProviderResponse.ActionCallback<UnsetViewerSuccessResponse>(){
            override fun onResult(result: UnsetViewerSuccessResponse) {
                mExoPlayerView.onUnsetViewerSuccess(result)
            }

            override fun onError(e: Throwable?,message : String?) {
                mExoPlayerView.onUnsetViewerError(e)
            }

            override fun onNoNetwork() {
                mExoPlayerView.onNoNetwork()
            }
        },streamId)
    }

    override fun unSubscribe() {
        // Cancels every pending request of this presenter; the provider stays usable for later
        // calls.
        mExoPlayerProvider.unSubscribe()
    }
}
