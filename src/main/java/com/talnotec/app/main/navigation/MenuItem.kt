package com.talnotec.app.main.navigation

import com.google.gson.annotations.SerializedName

/** A drawer entry from the environment (main/getEnv): its title, icon, route uri and drawer id. */
data class MenuItem(
    @SerializedName("title") val title: String,
    @SerializedName("icon") val icon: String?,
    @SerializedName("uri") val uri: String,
    @SerializedName("id") val id: Int
)
