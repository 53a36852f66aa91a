/*
 * Callbacks a viewer screen implements to get the results of the stream requests: the initiated
 * stream, registering as a viewer and unregistering, each with a success form and an error form,
 * plus a separate no-network case.
 */
package com.talnotec.app.main.livestream.user

import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse

/** The stream viewer screen, told the outcome of each ExoPlayerPresenter call. */
interface ExoPlayerView {
    fun onGetInitStreamCompleted(response: AlreadyInitiatedStreamResponse)
    fun onGetInitStreamError(e: Throwable?)
    fun onSetViewerSuccess(response: SetViewerSuccessResponse)
    fun onSetViewerError(e: Throwable?)
    fun onUnsetViewerSuccess(response: UnsetViewerSuccessResponse)
    fun onUnsetViewerError(e: Throwable?)
    fun onNoNetwork()
}
