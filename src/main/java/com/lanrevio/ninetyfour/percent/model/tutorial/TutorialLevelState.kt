/*
 * Mutable holder pairing a tutorial level id with an optional title.
 */
package com.lanrevio.ninetyfour.percent.model.tutorial

class TutorialLevelState(var id: Long, var title: String?)
