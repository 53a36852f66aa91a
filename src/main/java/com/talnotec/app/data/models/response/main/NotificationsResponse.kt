package com.talnotec.app.data.models.response.main

/** main/getNotifications: one page of the user's notifications, newest first. */
class NotificationsResponse(val data: List<NotificationItem> = emptyList())

/** A notification: its text, the route it opens and whether the user has seen it. */
class NotificationItem(val id: Int = 0, val msg: String = "", val uri: String? = null, val ts: Long = 0, var viewed: Boolean = false)
