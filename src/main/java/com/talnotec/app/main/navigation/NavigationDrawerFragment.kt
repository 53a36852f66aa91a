/*
 * Builds the drawer's rows by hand from a menu list held in the companion object, so each new
 * drawer starts from the last loaded menu and unread count before its own reload. onViewCreated
 * draws those cached rows and asks the provider for the environment. A success replaces the cached
 * menu when one came back, stores the count, and redraws both the rows and the toolbar badge.
 * setUp must pass the DrawerLayout before open, close or toggle have any effect. A tap on a row
 * closes the drawer and routes through the navigation router, unless the settings screen keeps the
 * user.
 */
package com.talnotec.app.main.navigation

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.data.models.response.main.EnvironmentResponse
import com.talnotec.app.databinding.FragmentNavigationDrawerBinding

/**
 * The side menu of every main screen. Its items come from the environment (main/getEnv) and each
 * routes through [NavigationRouter.routeTo]; the notifications item and the toolbar badge show the
 * unread count.
 */
class NavigationDrawerFragment : Fragment() {

    companion object {
        const val TAG = "NavigationDrawerFragment"

        /** Whether the fan wall on screen is the premium wall. */
        private var premiumWall = false

        @JvmStatic
        fun isPremiumWall(): Boolean = premiumWall

        @JvmStatic
        fun setPremiumWall(isPremium: Boolean) {
            // This value lives in the companion object, so every drawer instance shares it for the
            // life of the process.
            premiumWall = isPremium
        }

        /** Last menu and count loaded, shown at once by the next screen while they reload. */
        private var menuItems: List<MenuItem> = emptyList()
        private var notificationsCount = 0
    }

    /**
     * It is cleared in onDestroyView, so showItems does nothing while no view exists.
     */
    private var binding: FragmentNavigationDrawerBinding? = null
    private var drawerLayout: DrawerLayout? = null
    /**
     * It stays -1 until selectItem is called, so no row is marked.
     */
    private var selectedItemId = -1
    private val provider = NavigationDrawerProvider()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val drawerBinding = FragmentNavigationDrawerBinding.inflate(inflater, container, false)
        binding = drawerBinding
        return drawerBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showItems()
        refreshNotificationsCount()
    }

    override fun onDestroyView() {
        provider.unSubscribe()
        binding = null
        super.onDestroyView()
    }

    /**
     * This must run before open, close and toggle, which do nothing while no drawer layout is set.
     */
    fun setUp(fragmentId: Int, drawer: DrawerLayout) {
        drawerLayout = drawer
    }

    /** Marks the item of the current screen. */
    fun selectItem(id: Int) {
        selectedItemId = id
        showItems()
    }

    fun isNavigationDrawerOpen(): Boolean = drawerLayout?.isDrawerOpen(GravityCompat.START) == true

    fun closeDrawer() {
        drawerLayout?.closeDrawer(GravityCompat.START)
    }

    fun toggleDrawer() {
        if (isNavigationDrawerOpen()) closeDrawer() else drawerLayout?.openDrawer(GravityCompat.START)
    }

    fun setPreviousNotificationsCount() {
        // Shows the cached count in the toolbar without reloading it.
        showNotificationsCount()
    }

    /** Reloads the environment: the menu and the unread notifications count. */
    fun refreshNotificationsCount() {
        provider.getEnvironment(object : NavigationDrawerProvider.EnvironmentFetchResult {
            override fun onSuccess(response: EnvironmentResponse) {
                // A missing data block leaves both cached values unchanged. A null menu keeps the
                // old menu while the count still updates.
                response.data?.let {
                    it.menu?.let { menu -> menuItems = menu }
                    notificationsCount = it.notificationsCount
                }
                showItems()
                showNotificationsCount()
            }

            // Errors are ignored, and the cached menu and count stay on screen.
            override fun onError(error: Throwable, errorMessage: String) {}
        })
    }

    private fun showNotificationsCount() {
        // Does nothing if the host activity has no ToolbarView with this id.
        activity?.findViewById<ToolbarView>(R.id.toolbar_layout)?.updateNotificationsCount(notificationsCount)
    }

    private fun showItems() {
        val container = binding?.drawerItems ?: return
        // The rows are rebuilt from scratch on every call, so a change in selection or count shows
        // by redrawing.
        container.removeAllViews()
        // Only a row whose uri starts with the notifications route gets the count, and only when
        // the count is above zero, for example "Notifications (3)".
        menuItems.forEach { item ->
            val count = if (item.uri.startsWith(Routes.notifications.rawValue) && notificationsCount > 0)
                " ($notificationsCount)" else ""
            container.addView(TextView(requireContext()).apply {
                text = item.title + count
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                // These padding values are raw pixels, not dp.
                setPadding(48, 36, 48, 36)
                setBackgroundColor(if (item.id == selectedItemId) Color.LTGRAY else Color.TRANSPARENT)
                setOnClickListener { onItemClicked(item) }
            })
        }
    }

    private fun onItemClicked(item: MenuItem) {
        closeDrawer()
        val current = activity ?: return
        // A settings screen with unsaved edits can stop the route here. The drawer has already
        // closed by this point.
        if (current is SettingsState && current.shouldLeaveSettingsWithDialogMenuItem(item)) return
        NavigationRouter.routeTo(item.uri, true, current)
    }
}
