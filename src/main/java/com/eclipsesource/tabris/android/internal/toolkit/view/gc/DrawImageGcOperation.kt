/*
 * Draws a registered image bitmap onto a graphical context's canvas. execute looks up the image by
 * the id at index 1 of the property list and picks one of three drawing methods by the list's
 * size. It always invalidates the context afterwards, so the view redraws. The two scaled methods
 * build a source Rect in bitmap pixels and a destination RectF in canvas coordinates, and
 * Canvas.drawBitmap stretches one onto the other.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext

import kotlin.math.roundToInt

class DrawImageGcOperation(
        private val tabrisContext: TabrisContext
) : AbstractGcOperation("drawImage",
        charArrayOf('?', 'S', 'D', 'D', 'D', 'D', 'D', 'D', 'D', 'D')) {

    override fun execute(gc: GraphicalContext, properties: PrimitiveList) {
        // A null result, or an image whose bitmap is null, skips drawing without an error. The
        // size check below is then skipped too, so a wrong tuple length only throws when there is
        // a bitmap to draw.
        val imageBitmap = tabrisContext.objectRegistry.getObject(properties.getAsString(1)) as ImageBitmap?

        imageBitmap?.let {
            imageBitmap.bitmap?.let { bitmap ->
                when (properties.size()) {
                    4 -> drawAtPosition(gc, bitmap, properties)
                    6 -> drawAtPositionScaled(gc, bitmap, properties)
                    10 -> drawFromSourceAtPositionScaled(gc, bitmap, properties)
                    else -> throw IllegalArgumentException(
                            "The 'drawImage' operation has to be " +
                                    "a 4, 6 or 10 element tuple but is " + properties.size() +
                                    " element tuple.")
                }
            }
        }

        gc.invalidate()
    }

    private fun drawAtPosition(gc: GraphicalContext, bitmap: Bitmap, properties: PrimitiveList) {
        val x = properties.getAsFloat(2)
        val y = properties.getAsFloat(3)

        gc.canvas.drawBitmap(bitmap, x, y, gc.paint)
    }

    private fun drawAtPositionScaled(gc: GraphicalContext, bitmap: Bitmap, properties: PrimitiveList) {
        // The whole bitmap is the source, so it is stretched to fill the destination width and
        // height.
        val srcRect = Rect(0, 0, bitmap.width, bitmap.height)

        val destX = properties.getAsFloat(2)
        val destY = properties.getAsFloat(3)
        val destWidth = properties.getAsFloat(4)
        val destHeight = properties.getAsFloat(5)
        val destRect = RectF(destX, destY, destX + destWidth, destY + destHeight)

        gc.canvas.drawBitmap(bitmap, srcRect, destRect, gc.paint)
    }

    private fun drawFromSourceAtPositionScaled(gc: GraphicalContext, bitmap: Bitmap, properties: PrimitiveList) {
        // Source values are rounded because Rect takes integers: x 1.4, y 2.6, width 10.2 and
        // height 4.5 give Rect(1, 3, 11, 8).
        val srcX = properties.getAsFloat(2).roundToInt()
        val srcY = properties.getAsFloat(3).roundToInt()
        val srcWidth = properties.getAsFloat(4).roundToInt()
        val srcHeight = properties.getAsFloat(5).roundToInt()
        val destX = properties.getAsFloat(6)
        val destY = properties.getAsFloat(7)
        val destWidth = properties.getAsFloat(8)
        val destHeight = properties.getAsFloat(9)

        val srcRect = Rect(srcX, srcY, srcX + srcWidth, srcY + srcHeight)
        val destRect = RectF(destX, destY, destX + destWidth, destY + destHeight)

        gc.canvas.drawBitmap(bitmap, srcRect, destRect, gc.paint)
    }

}
