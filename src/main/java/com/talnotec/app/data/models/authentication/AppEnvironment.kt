/*
 * Holds app-wide settings read from JSON through Gson's SerializedName keys. The setters are
 * private, so values come from deserialization, which writes the fields directly. A key missing
 * from the JSON leaves the default: false, null or 0.
 */
package com.talnotec.app.data.models.authentication

import com.google.gson.annotations.SerializedName

class AppEnvironment {

    @SerializedName("hasWeb3")
    var hasWeb3: Boolean = false
        private set

    @SerializedName("geoFences")
    var geoFences: Array<GeoFenceObject>? = null
        private set

    @SerializedName("fanwallAllCanPost")
    private var allFanUsersCanPost: Boolean = false

    @SerializedName("invitationMode")
    var isInvitationCodeAvailable: Boolean = false
        private set

    @SerializedName("whBtnText")
    var buttonText: String? = null
        private set

    @SerializedName("whBtnUri")
    var buttonUri: String? = null
        private set

    @SerializedName("artistId")
    var artistId: Int = 0
        private set

    @SerializedName("hasSubscriptions")
    var hasSubscriptions: Boolean = false
        private set

    /**
     * Only public read path for the private posting flag.
     */
    fun canAllFanUsersPost(): Boolean {
        return allFanUsersCanPost
    }
}
