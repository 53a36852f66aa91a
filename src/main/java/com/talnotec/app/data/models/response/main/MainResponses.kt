package com.talnotec.app.data.models.response.main

/** main/getReleaseNotes: image paths of the release notes of a version. */
class AppsVersionResponse(val data: List<String> = emptyList())

/** A list of strings (main/getPastPaymentPlatforms: payment platforms, oldest first). */
class DataStringListResponse(val data: List<String> = emptyList())

/** main/regDevice, main/unregDevice, user/passwordReset. */
class RegisterDeviceResponse(val id: Any = "", val msg: String? = null)
