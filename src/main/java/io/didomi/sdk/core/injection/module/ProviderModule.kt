/*
 * Picks the UI provider from ContextHelper, the TV implementation on Android TV and the mobile one
 * otherwise, and puts the instance from UserChoicesInfoProvider.getInstance() into the graph.
 */
package io.didomi.sdk.core.injection.module

import dagger.Module
import dagger.Provides

import io.didomi.sdk.ContextHelper
import io.didomi.sdk.ui.MobileUIProvider
import io.didomi.sdk.ui.TVUIProvider
import io.didomi.sdk.ui.UIProvider
import io.didomi.sdk.utils.UserChoicesInfoProvider

import javax.inject.Singleton

@Module
internal open class ProviderModule {

    @Singleton
    @Provides
    internal fun provideUIProvider(contextHelper: ContextHelper): UIProvider {
        // The check runs at the first injection and @Singleton keeps the result, so the choice
        // does not change for the life of the component.
        return if (contextHelper.isAndroidTV())
            TVUIProvider()
        else
            MobileUIProvider()
    }

    @Singleton
    @Provides
    internal fun provideUserChoicesInfoProvider(): UserChoicesInfoProvider {
        return UserChoicesInfoProvider.getInstance()
    }
}
