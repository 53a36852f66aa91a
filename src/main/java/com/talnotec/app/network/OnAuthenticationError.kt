/*
 * Authentication failure callback whose default does nothing, so overriding is optional.
 */
package com.talnotec.app.network

interface OnAuthenticationError {
    fun onAuthenticationError(message: String?) {}
}
