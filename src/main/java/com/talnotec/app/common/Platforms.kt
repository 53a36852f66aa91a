package com.talnotec.app.common

/** Login platforms as the server names them (user/authenticate `platform`). */
enum class Platforms(private val platform: String) {
    EMAIL("email");

    fun getPlatform(): String = platform
}
