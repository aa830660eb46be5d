@file:JvmName("AlarmReceiverKt")

package com.lanrevio.ninetyfour.percent.receiver

import java.util.Calendar

fun Calendar.isAnOddWeek(): Boolean = this.get(Calendar.WEEK_OF_YEAR) % 2 == 1
