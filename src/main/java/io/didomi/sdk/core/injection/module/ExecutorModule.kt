/*
 * Supplies the executor from DidomiExecutor.getInstance(), kept once per component by @Singleton.
 */
package io.didomi.sdk.core.injection.module

import dagger.Module
import dagger.Provides

import io.didomi.sdk.DidomiExecutor

import javax.inject.Singleton

@Module
internal open class ExecutorModule {

    @Singleton
    @Provides
    fun provideDidomiExecutor(): DidomiExecutor {
        return DidomiExecutor.getInstance()
    }
}
