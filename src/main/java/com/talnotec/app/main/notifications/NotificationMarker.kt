/*
 * Marks one notification, given by its id, as viewed.
 */
package com.talnotec.app.main.notifications

interface NotificationMarker {
    fun markNotificationAsViewed(id: Int)
}
