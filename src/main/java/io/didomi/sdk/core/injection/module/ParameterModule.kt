/*
 * Makes the DidomiInitializeParameters given at build time injectable; ContextHelper and
 * ConfigurationRepository get them through this provider.
 */
package io.didomi.sdk.core.injection.module

import dagger.Module
import dagger.Provides

import io.didomi.sdk.DidomiInitializeParameters

import javax.inject.Singleton

@Module
internal open class ParameterModule(private val parameters: DidomiInitializeParameters) {

    @Singleton
    @Provides
    internal fun provideDidomiInitializeParameters(): DidomiInitializeParameters {
        return parameters
    }
}
