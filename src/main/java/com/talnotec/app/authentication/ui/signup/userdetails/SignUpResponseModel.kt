package com.talnotec.app.authentication.ui.signup.userdetails

/** user/emailRegUser answer: the new user's hash. */
class SignUpResponseModel(val userHash: String?, val msg: String?)
