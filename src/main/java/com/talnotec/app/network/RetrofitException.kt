/*
 * Gives every failed call one exception type with a Kind, so callers branch on the kind rather
 * than on exception classes.
 */
package com.talnotec.app.network

import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/** Failure of a Retrofit call: an HTTP status (with its response), a network failure or anything else. */
class RetrofitException(
    message: String?,
    val url: String?,
    val response: Response<*>?,
    val kind: Kind,
    cause: Throwable?
) : RuntimeException(message, cause) {

    enum class Kind { NETWORK, HTTP, UNEXPECTED }

    /** The error body's text, read once. */
    val errorBody: String? by lazy {
        // The body can be read only once, so lazy keeps the text; a read failure gives null.
        try { response?.errorBody()?.string() } catch (e: IOException) { null }
    }

    companion object {
        @JvmStatic
        fun from(throwable: Throwable): RetrofitException = when (throwable) {
            is RetrofitException -> throwable
            is HttpException -> {
                val response = throwable.response()
                // For HTTP errors the message is code and reason, such as 404 Not Found, and the
                // URL comes from the raw request.
                RetrofitException("${response?.code()} ${response?.message()}",
                    response?.raw()?.request()?.url()?.toString(), response, Kind.HTTP, throwable)
            }
            is IOException -> RetrofitException(throwable.message, null, null, Kind.NETWORK, throwable)
            else -> RetrofitException(throwable.message, null, null, Kind.UNEXPECTED, throwable)
        }
    }
}
