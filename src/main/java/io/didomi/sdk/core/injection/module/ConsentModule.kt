/*
 * Provides the ConsentRepository singleton. Dagger resolves its shared preferences, vendor,
 * configuration, TCF and language dependencies from the other modules in the component.
 */
package io.didomi.sdk.core.injection.module

import android.content.SharedPreferences

import dagger.Module
import dagger.Provides

import io.didomi.sdk.ConsentRepository
import io.didomi.sdk.TCF.TCFRepository
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.resources.LanguagesHelper

import javax.inject.Singleton

@Module
internal open class ConsentModule {

    @Singleton
    @Provides
    fun provideConsentRepository(
        sharedPreferences: SharedPreferences,
        vendorRepository: VendorRepository,
        configurationRepository: ConfigurationRepository,
        tcfRepository: TCFRepository,
        languagesHelper: LanguagesHelper
    ): ConsentRepository {
        // Arguments are passed by position, so their order must follow the ConsentRepository
        // constructor.
        return ConsentRepository(
            sharedPreferences,
            vendorRepository,
            configurationRepository,
            tcfRepository,
            languagesHelper
        )
    }
}
