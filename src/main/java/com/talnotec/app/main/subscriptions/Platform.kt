package com.talnotec.app.main.subscriptions

/** The store a past payment was made through, as the server names it. */
enum class Platform(val text: String) {
    GOOGLE("google"),
    APPLE("apple"),
    WEB("web")
}

object PlatformUtils {
    /** The platform assumed when the server knows no past payment: this app's own store. */
    fun getDefaultText(): Platform = Platform.GOOGLE

    fun getPlatform(text: String): Platform =
        Platform.values().firstOrNull { it.text.equals(text, ignoreCase = true) } ?: getDefaultText()
}
