package com.lanrevio.ninetyfour.percent.model.themelevel

/**
 * Progress of one theme level on the device: started and finished read from its state row;
 * available is set afterwards when the level is playable on the current date.
 */
class ThemeLevelState(var themeLevelId: Long, var title: String?, var started: Boolean, var finished: Boolean, var available: Boolean)
