/*
 * Load state of a reward offer; RewardStoreItem derives clickability from both flags.
 */
package com.lanrevio.ninetyfour.percent.model.store

data class RewardStatus(val loading: Boolean, val loadFailed: Boolean)
