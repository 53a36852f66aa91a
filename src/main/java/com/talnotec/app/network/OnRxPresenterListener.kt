/*
 * Lets an owner tell a presenter to drop its pending subscriptions.
 */
package com.talnotec.app.network

interface OnRxPresenterListener {
    fun unSubscribe()
}
