/*
 * Contract for the network layer behind the viewer presenter: each method starts one request and
 * reports its outcome through the given callback, and the inherited unSubscribe is what the
 * implementation uses to cancel requests still pending.
 */
package com.talnotec.app.main.livestream.user

import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.main.common.ProviderResponse
import com.talnotec.app.network.OnRxPresenterListener

interface ExoPlayerProvider : OnRxPresenterListener {
    fun getInitStream(callback : ProviderResponse.ActionCallback<AlreadyInitiatedStreamResponse>)
    fun setViewer(callback : ProviderResponse.ActionCallback<SetViewerSuccessResponse>,streamId : String)
    fun unsetViewer(callback : ProviderResponse.ActionCallback<UnsetViewerSuccessResponse>, streamId : String)
}
