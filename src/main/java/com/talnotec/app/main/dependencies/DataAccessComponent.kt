package com.talnotec.app.main.dependencies

import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.settings.SettingsFragment
import dagger.Component

/** Hands the data providers to the screens that @Inject them. */
@Component(modules = [DataAccessModule::class])
interface DataAccessComponent {
    fun inject(activity: BaseActivity)
    fun inject(fragment: SettingsFragment)
}
