/*
 * Maps path strings to app destinations, each constant holding its path. invoke does only an exact
 * lookup, while getRouteFrom first turns its input into a path and then picks a route by prefix,
 * folding some aliases into one route.
 */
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
         * Exact match only: Routes("/gigs") gives gigs but Routes("/gigs/1") gives null, whereas
         * getRouteFrom maps both to tickets.
         */
        operator fun invoke(rawValue: String): Routes? {
            return values().firstOrNull { it.rawValue == rawValue }
        }

        fun getRouteFrom(uriPassed: String): Routes? {
            var routePath = ""
            // Empty input, input containing a space, or a full web URL is used as is without
            // parsing, which also keeps space-containing strings out of the java.net.URI
            // constructor below, since it rejects them.
            val hasDomain = URLUtil.isValidUrl(uriPassed) && Patterns.WEB_URL.matcher(uriPassed).matches()
            if(uriPassed.contains(" ") || uriPassed.isEmpty() || hasDomain) {
                routePath = uriPassed
            } else {
                // A path without a leading slash is rebuilt from the URI path with one added,
                // dropping any query or fragment, so "wall/5?x=1" becomes "/wall/5"; a path
                // already starting with "/" is kept whole.
                val url = URI(uriPassed)
                val urlComponents = url.path.split("/")
                if(!uriPassed.startsWith("/")) {
                    routePath = "/" + urlComponents.joinToString("/")
                } else {
                    routePath = uriPassed
                }
            }

            // An empty path or exactly "/" gives root; root is never chosen by prefix, since every
            // path starts with "/".
            return when (routePath) {
                "", root.rawValue -> {
                    root
                }
               else -> {
                   when {
                       // The first matching prefix wins and matching is by prefix only, so
                       // "/share/3" gives wall and "/wallpaper" also gives wall; gigs maps to
                       // tickets and audio to music.
                       routePath.startsWith(wall.rawValue) || routePath.startsWith(share.rawValue) -> {
                           wall
                       }
                       routePath.startsWith(fanwall.rawValue) -> {
                           fanwall
                       }
                       routePath.startsWith(premiumwall.rawValue) -> {
                           premiumwall
                       }
                       routePath.startsWith(notifications.rawValue) -> {
                           notifications
                       }
                       // "/live_archives" also starts with "/live", so this check has to stay
                       // above liveVideo.
                       routePath.startsWith(liveArchives.rawValue) -> {
                           liveArchives
                       }
                       routePath.startsWith(liveVideo.rawValue) -> {
                           liveVideo
                       }
                       routePath.startsWith(gigs.rawValue) -> {
                           tickets
                       }
                       routePath.startsWith(tickets.rawValue) -> {
                           tickets
                       }
                       routePath.startsWith(photos.rawValue) -> {
                           photos
                       }
                       routePath.startsWith(videos.rawValue) -> {
                           videos
                       }
                       routePath.startsWith(audio.rawValue) -> {
                           music
                       }
                       routePath.startsWith(music.rawValue) -> {
                           music
                       }
                       routePath.startsWith(settings.rawValue) -> {
                           settings
                       }
                       // the longer prefix has to be matched before "/help"
                       routePath.startsWith(helpNotifications.rawValue) -> {
                           helpNotifications
                       }
                       routePath.startsWith(help.rawValue) -> {
                           help
                       }
                       routePath.startsWith(logout.rawValue) -> {
                           logout
                       }
                       routePath.startsWith(login.rawValue) -> {
                           login
                       }
                       routePath.startsWith(signup.rawValue) -> {
                           signup
                       }
                       routePath.startsWith(passwordReset.rawValue) -> {
                           passwordReset
                       }
                       routePath.startsWith(web.rawValue) -> {
                           web
                       }
                       else -> null
                   }
               }
            }
        }
    }
}
