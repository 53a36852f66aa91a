package com.talnotec.app.data.models.response.main

import com.google.gson.annotations.SerializedName
import com.talnotec.app.main.navigation.MenuItem

/** main/getEnv: the drawer's menu items and the count of unread notifications. */
class EnvironmentResponse(val data: Environment? = null) {
    class Environment(
        @SerializedName("menu") val menu: List<MenuItem>? = null,
        @SerializedName("notificationsCount") val notificationsCount: Int = 0
    )
}
