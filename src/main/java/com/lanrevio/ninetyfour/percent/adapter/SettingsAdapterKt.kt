package com.lanrevio.ninetyfour.percent.adapter

/**
 * Keeps the enum order and removes only ACHIEVEMENTS, so 13 items become 12.
 */
internal val CHOICES_NO_GOOGLE: Array<SettingsItem> = SettingsItem.values().filter { it != SettingsItem.ACHIEVEMENTS }.toTypedArray()
