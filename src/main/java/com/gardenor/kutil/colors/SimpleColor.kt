/*
 * Wraps a packed ARGB Int, which can be built from channels, a color resource or a hex string, and
 * derives new colors from it. Every transform returns a new instance. The string constructor goes
 * through parse in the companion object.
 */
package com.gardenor.kutil.colors

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

data class SimpleColor(val value: Int) {
  constructor(alpha: Int = 255, red: Int, green: Int, blue: Int) : this(Color.argb(alpha, red, green, blue))

  constructor(context: Context, @ColorRes id: Int) : this(ContextCompat.getColor(context, id))

  constructor(value: String) : this(parse(value))

  val alpha get() = Color.alpha(value)
  val red get() = Color.red(value)
  val green get() = Color.green(value)
  val blue get() = Color.blue(value)

  fun adjustAlpha(factor: Float) = SimpleColor(ColorUtils.setAlphaComponent(value, Math.round(alpha * factor)))

  /**
   * Alpha is kept, and each scaled channel is clamped, so a red of 200 times 1.5 gives 300 and
   * becomes 255.
   */
  fun multiply(factor: Double) = SimpleColor(alpha, (red * factor).toInt().coerceIn(0, 255), (green * factor).toInt().coerceIn(0, 255), (blue * factor).toInt().coerceIn(0, 255))

  /**
   * Snaps each channel to the nearest multiple of 51: a red of 100 gives 100/255*5 = 1.96, which
   * rounds to 2, times 51 = 102. Alpha falls back to its default of 255.
   */
  fun getClosestWebsafeColor() = SimpleColor(red = (Math.round(red / 255f * 5) * 51),
      green = (Math.round(green / 255f * 5) * 51), blue = (Math.round(blue / 255f * 5) * 51))

  fun toHSV(): FloatArray = FloatArray(3).also {
    Color.colorToHSV(value, it)
  }

  companion object {
    @JvmStatic
    fun parse(color: String): Int {
      if (color.isEmpty()) {
        throw IllegalArgumentException("Unknown color")
      }
      val colorString = if (color[0] == '#') color.substring(1) else color
      var rgbColorInt: Long = java.lang.Long.parseLong(colorString, 16)
      // Six digits get an opaque 0xff alpha, so "#FF0000" becomes 0xFFFF0000, and any other length
      // is rejected; text that is not hex has already failed in parseLong.
      rgbColorInt = when (colorString.length) {
        6    -> rgbColorInt or 0x00000000ff000000L
        8    -> rgbColorInt
        else -> throw IllegalArgumentException("Unknown color")
      }
      return rgbColorInt.toInt()
    }

    fun fromHSV(hue: Float, saturation: Float, brightness: Float, alpha: Int = 255) =
        SimpleColor(Color.HSVToColor(alpha, floatArrayOf(hue, saturation, brightness)))
  }
}
