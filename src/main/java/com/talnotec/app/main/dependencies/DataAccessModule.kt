/*
 * Dagger module that binds SplashProvider to SplashProviderImpl.
 */
package com.talnotec.app.main.dependencies

import com.talnotec.app.authentication.ui.splashscreen.SplashProvider
import com.talnotec.app.authentication.ui.splashscreen.SplashProviderImpl
import dagger.Module
import dagger.Provides

@Module
class DataAccessModule {
    /**
     * Unscoped, so each injection creates a new SplashProviderImpl.
     */
    @Provides
    fun provideSplashProvider(): SplashProvider = SplashProviderImpl()
}
