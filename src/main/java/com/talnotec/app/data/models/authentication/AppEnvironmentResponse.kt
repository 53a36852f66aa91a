package com.talnotec.app.data.models.authentication

/** main/getAppEnv: the app environment (share button, web3, subscriptions, geofences). */
class AppEnvironmentResponse(var data: AppEnvironment? = null)
