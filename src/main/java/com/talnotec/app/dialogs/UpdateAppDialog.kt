package com.talnotec.app.dialogs

/** The "update the app" prompt; [messageShown] keeps it to once per start of the app. */
class UpdateAppDialog {
    companion object {
        @JvmStatic
        var messageShown: Boolean = false
    }
}
