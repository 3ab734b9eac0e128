/*
 * Builds Android background drawables from V8 objects: a solid ColorDrawable from a "color" array,
 * or a linear gradient from a "colors" array of [color, optional stop] pairs plus an "angle" in
 * degrees. createGradientDrawable returns a ShapeDrawable whose ShaderFactory rebuilds the
 * LinearGradient in resize for each new size. Stops without a position are derived by
 * calculateStopPositions, which carries each computed percentage forward into the next.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Shader.TileMode.CLAMP
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.ShapeDrawable.ShaderFactory
import android.graphics.drawable.shapes.RectShape
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

internal fun createColorDrawable(background: V8Object): ColorDrawable {
  val color: V8Array = background.getArray("color")
  return ColorDrawable(color.toColorInt())
}

/**
 * Returns null unless there are at least two colors, since one color cannot form a gradient.
 */
internal fun createLinearGradient(background: V8Object): Drawable? {
  var result: Drawable? = null
  val colors: V8Array = background.getArray("colors")
  if (colors.length() > 1) {
    val colorValues = IntArray(colors.length())
    val stops = ArrayList<Float?>()
    for (i in 0..(colors.length() - 1)) {
      val value: V8Array = colors.getArray(i)
      colorValues[i] = value.getArray(0).toColorInt()
      // A null stop marks a position to be derived later in calculateStopPositions.
      stops.add(i, value.getFloat(1, null))
    }
    // Degrees become radians, e.g. 90 becomes PI/2.
    result = createGradientDrawable(background.getFloat("angle").toDouble() * PI / 180, colorValues, stops)
  }
  return result
}

fun createGradientDrawable(angle: Double, colors: IntArray, stops: List<Float?>): Drawable = ShapeDrawable().apply {
  shape = RectShape()
  shaderFactory = object : ShaderFactory() {
    override fun resize(width: Int, height: Int): Shader {
      // Length of the gradient line across the rectangle, e.g. angle 0 on 200x100 gives 100 (only
      // the height term remains).
      val lineLength = (abs(width * sin(angle)) + abs(height * cos(angle))).toFloat()
      val scaledStop = calculateStopPositions(lineLength)

      // An empty stop list has no min and throws here.
      val minAbsStop = abs(scaledStop.min() ?: throw IllegalArgumentException("No min found"))
      val maxAbsStop = abs(scaledStop.max() ?: throw IllegalArgumentException("No max found"))
      val scaledLineLength = minAbsStop + maxAbsStop
      val scaledLength = max(scaledLineLength, lineLength)

      // Positions are shifted by minAbsStop unless min and max are equal, then divided into
      // fractions, e.g. lineLength 100 with stops 0 and 1 gives 0 and 1.
      val scaledStopPercent = FloatArray(stops.size) { scaledStop[it] + if (minAbsStop == maxAbsStop) 0f else minAbsStop }.map { it / scaledLength }.toFloatArray()
      val stopOffset = if (minAbsStop == maxAbsStop) {
        if (lineLength / 2 > minAbsStop) {
          0.toFloat()
        } else {
          -(lineLength / 2) + (lineLength - minAbsStop)
        }
      } else {
        // For stops 0 and 1 on length 100 this is 0, keeping the line centred.
        minAbsStop / 2 - (maxAbsStop - min(scaledLineLength, lineLength)) / 2
      }
      // The line runs through the view centre along angle+90°, so angle 0 starts at the bottom
      // (first color) and ends at the top.
      val x0 = width / 2 + stopOffset * cos(angle + PI / 2)
      val y0 = height / 2 + stopOffset * sin(angle + PI / 2)
      val x1 = (x0 + scaledLength / 2 * cos(angle + PI / 2)).toFloat()
      val y1 = (y0 + scaledLength / 2 * sin(angle + PI / 2)).toFloat()
      val x2 = x0 + scaledLength / 2 * cos(angle + PI / 2 + PI)
      val y2 = y0 + scaledLength / 2 * sin(angle + PI / 2 + PI)
      return LinearGradient(x1, y1, x2.toFloat(), y2.toFloat(), colors, scaledStopPercent, CLAMP)
    }

    // prevStopPercent is shared across the mapping, so stops must be processed in order; each
    // result is a pixel distance along the line.
    private fun calculateStopPositions(lineLength: Float): List<Float> {
      var prevStopPercent = 0f
      return stops.mapIndexed { index, stop ->
        prevStopPercent = stop ?: calculateStopPercent(index, prevStopPercent)
        prevStopPercent * lineLength
      }
    }

    // Spreads stops without an explicit position evenly up to the next defined stop
    private fun calculateStopPercent(index: Int, beginStopPercent: Float): Float {
      val range = when (index) {
        0 -> 0f
        // Ends at 1 when beginStopPercent is at most 1.
        stops.lastIndex -> abs(beginStopPercent - 1f)
        else -> {
          val absoluteStops = stops.subList(index, stops.size)
          val nextDefinedStop = absoluteStops.withIndex().find { it.value != null }
          // For [0, null, null, 0.9] at index 1: next defined stop is two ahead, so gaps is 3 and
          // the result is 0.3, then 0.6 at index 2.
          val stopGaps = nextDefinedStop?.index?.plus(1) ?: stops.lastIndex - index + 1
          ((nextDefinedStop?.value ?: 1f) - beginStopPercent) / stopGaps
        }
      }
      return beginStopPercent + range
    }
  }
}
