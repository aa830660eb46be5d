/*
 * Lists the settings rows in display order, each with a title string resource and an icon drawable
 * resource. Declaration order also fixes the adapter's view types, since those are ordinals.
 * Entries whose title or icon depends on state override the open getters, and a 0 passed to the
 * constructor marks a value that those overrides replace.
 */
package com.lanrevio.ninetyfour.percent.adapter

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.service.LocalNotificationService

enum class SettingsItem(@StringRes private val titleResId: Int,
                        @DrawableRes private val drawableResId: Int) {
    /**
     * Both resources depend on the Google connection, so the 0 constructor values are never read.
     */
    GAME_SERVICES(0, 0) {
        @StringRes
        override fun getTitleResId(delegate: SettingsAdapter.SettingsDelegate) =
                if (delegate.isGoogleConnected()) 2131821173 else 2131821172
        @DrawableRes
        override fun getDrawableResId(delegate: SettingsAdapter.SettingsDelegate) =
                if (delegate.isGoogleConnected()) 2131231157 else 2131231158
    },
    ACHIEVEMENTS(2131821167, 2131231154),
    NOTIFICATION(2131821479, 0) {
        @DrawableRes
        override fun getDrawableResId(delegate: SettingsAdapter.SettingsDelegate) =
                if (LocalNotificationService.isPushActivate()) 2131231160 else 2131231161
    },
    /**
     * The title comes straight from SettingsManager and bypasses getTitleResId, so its title id is
     * not used.
     */
    LOCALIZATION(0, 2131231159) {
        override fun getTitle(context: Context, delegate: SettingsAdapter.SettingsDelegate): String = SettingsManager.getLocalizationSelectedName()
    },
    SOUND(2131821185, 0) {
        @DrawableRes
        override fun getDrawableResId(delegate: SettingsAdapter.SettingsDelegate) =
                if (SettingsManager.getSoundEffectsState()) 2131231167 else 2131231168
    },
    SHARE(2131821183, 2131231166),
    RATE(2131821180, 2131231165),
    CONTACT(2131821169, 2131231155),
    PRIVACY_POLICY(2131821179, 2131231130),
    ID_POLICY(2131821168, 2131231129),
    GTC(2131821166, 2131231133),
    USER_CONSENT(2131821187, 2131231169),
    RESET(2131821181, 2131231163),
    ;

    @StringRes
    internal open fun getTitleResId(delegate: SettingsAdapter.SettingsDelegate) = titleResId
    /**
     * The default title resolves through getTitleResId, so overriding the id alone changes the
     * text, as GAME_SERVICES does.
     */
    internal open fun getTitle(context: Context, delegate: SettingsAdapter.SettingsDelegate): String = context.getString(getTitleResId(delegate))
    @DrawableRes
    internal open fun getDrawableResId(delegate: SettingsAdapter.SettingsDelegate) = drawableResId
}
