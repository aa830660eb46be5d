/*
 * Chooses the TCF repository from the IAB vendor settings and creates the vendor and UI state
 * repositories. The TCF choice reads appConfiguration from a ConfigurationRepository whose
 * provider calls load before returning it. The selected TCFRepository is then injected into
 * ConsentRepository.
 */
package io.didomi.sdk.core.injection.module

import dagger.Module
import dagger.Provides

import io.didomi.sdk.TCF.TCFNoOpRepository
import io.didomi.sdk.TCF.TCFRepository
import io.didomi.sdk.TCF.TCFV1Repository
import io.didomi.sdk.TCF.TCFV2Repository
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.config.extension.isEnabled
import io.didomi.sdk.config.extension.shouldUseVersion
import io.didomi.sdk.resources.LanguagesHelper
import io.didomi.sdk.ui.UIStateRepository

import javax.inject.Singleton

@Module
internal open class RepositoryModule {

    @Singleton
    @Provides
    fun provideTcfRepository(
        configuration: ConfigurationRepository
    ): TCFRepository {
        // When IAB vendors are disabled, either because enabled is false or canBeEnabled is false,
        // the no-op repository is returned whatever version is configured.
        if (!configuration.appConfiguration.app.vendors.iab.isEnabled()) {
            return TCFNoOpRepository()
        }

        // Version 2 selects the V2 repository; any other version, such as 1 or 3, falls through to
        // the V1 repository.
        if (configuration.appConfiguration.app.vendors.iab.shouldUseVersion(2)) {
            return TCFV2Repository()
        }

        return TCFV1Repository()
    }

    @Singleton
    @Provides
    fun provideUIStateRepository(): UIStateRepository {
        return UIStateRepository()
    }

    @Singleton
    @Provides
    fun provideVendorRepository(
        configuration: ConfigurationRepository,
        languagesHelper: LanguagesHelper
    ): VendorRepository {
        return VendorRepository(configuration, languagesHelper)
    }
}
