package com.talnotec.app.main.navigation

import android.util.Patterns
import android.webkit.URLUtil
import java.net.URI

enum class Routes(val rawValue: String) {
    web("/web"),
    root("/"),
    signup("/signup"),
    passwordReset("/password_reset"),
    share("/share"),
    wall("/wall"),
    fanwall("/fanwall"),
    premiumwall("/premiumwall"),
    notifications("/ntfs"),
    liveVideo("/live"),
    liveArchives("/live_archives"),
    gigs("/gigs"),
    tickets("/tickets"),
    photos("/photos"),
    videos("/videos"),
    music("/music"),
    audio("/audio"),
    settings("/settings"),
    help("/help"),
    helpNotifications("/help/ntfs"),
    logout("/logout"),
    login("/login");

    companion object {
        /**
         * Requires an exact match on rawValue and returns null when nothing matches.
         */
        operator fun invoke(rawValue: String): Routes? {
            return values().firstOrNull { it.rawValue == rawValue }
        }

        fun getRouteFrom(uriPassed: String): Routes? {
            var forwardSlashSeperatedPort = ""
            val hasDomain = URLUtil.isValidUrl(uriPassed) && Patterns.WEB_URL.matcher(uriPassed).matches()
            // Full URLs, strings with spaces and empty strings are matched as given. Spaces are
            // kept away from URI(), which would throw on them.
            if(uriPassed.contains(" ") || uriPassed.isEmpty() || hasDomain) {
                forwardSlashSeperatedPort = uriPassed
            } else {
                // Query and fragment are dropped here: "wall/5?ref=a" becomes "wall/5".
                val url = URI(uriPassed)
                val urlComponents = url.path.split("/")
                if(!uriPassed.startsWith("/")) {
                    forwardSlashSeperatedPort = "/" + urlComponents.joinToString("/")
                } else {
                    // Input starting with "/" is used verbatim, query included.
                    forwardSlashSeperatedPort = uriPassed
                }
            }

            // Matching is by prefix and the first hit wins, so "/wallet" maps to wall. Some
            // prefixes are aliases: "/share" gives wall, "/gigs" gives tickets, "/audio" gives
            // music.
            return when (forwardSlashSeperatedPort) {
                "", root.rawValue -> {
                    root
                }
               else -> {
                   when {
                       forwardSlashSeperatedPort.startsWith(wall.rawValue) || forwardSlashSeperatedPort.startsWith(share.rawValue) -> {
                           wall
                       }
                       forwardSlashSeperatedPort.startsWith(fanwall.rawValue) -> {
                           fanwall
                       }
                       forwardSlashSeperatedPort.startsWith(premiumwall.rawValue) -> {
                           premiumwall
                       }
                       forwardSlashSeperatedPort.startsWith(notifications.rawValue) -> {
                           notifications
                       }
                       // "/live_archives" starts with "/live", so it has to be tested before
                       // liveVideo.
                       forwardSlashSeperatedPort.startsWith(liveArchives.rawValue) -> {
                           liveArchives
                       }
                       forwardSlashSeperatedPort.startsWith(liveVideo.rawValue) -> {
                           liveVideo
                       }
                       forwardSlashSeperatedPort.startsWith(gigs.rawValue) -> {
                           tickets
                       }
                       forwardSlashSeperatedPort.startsWith(tickets.rawValue) -> {
                           tickets
                       }
                       forwardSlashSeperatedPort.startsWith(photos.rawValue) -> {
                           photos
                       }
                       forwardSlashSeperatedPort.startsWith(videos.rawValue) -> {
                           videos
                       }
                       forwardSlashSeperatedPort.startsWith(audio.rawValue) -> {
                           music
                       }
                       forwardSlashSeperatedPort.startsWith(music.rawValue) -> {
                           music
                       }
                       forwardSlashSeperatedPort.startsWith(settings.rawValue) -> {
                           settings
                       }
                       // the longer prefix has to be matched before "/help"
                       forwardSlashSeperatedPort.startsWith(helpNotifications.rawValue) -> {
                           helpNotifications
                       }
                       forwardSlashSeperatedPort.startsWith(help.rawValue) -> {
                           help
                       }
                       forwardSlashSeperatedPort.startsWith(logout.rawValue) -> {
                           logout
                       }
                       forwardSlashSeperatedPort.startsWith(login.rawValue) -> {
                           login
                       }
                       forwardSlashSeperatedPort.startsWith(signup.rawValue) -> {
                           signup
                       }
                       forwardSlashSeperatedPort.startsWith(passwordReset.rawValue) -> {
                           passwordReset
                       }
                       forwardSlashSeperatedPort.startsWith(web.rawValue) -> {
                           web
                       }
                       else -> null
                   }
               }
            }
        }
    }
}
