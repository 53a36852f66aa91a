package com.talnotec.app.data.models.response.main

/** main/viewNotification: the server's answer to marking a notification viewed. */
class ViewAssetNotification(val message: String? = null)
