/*
 * Decodes images for a JavaScript-facing bitmap object from encoded bytes, from another instance's
 * bitmap, or from raw RGBA pixel data. It reports the result through V8 callbacks: the width and
 * height on success, or an error message. Encoded and copied images go through load, which runs
 * the decode on loadDispatcher inside a coroutine scope, then stores the bitmap before calling
 * onSuccess. Raw pixel data is converted synchronously on the calling thread. destroy recycles the
 * stored bitmap and cancels the scope.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.annotation.VisibleForTesting

import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.ktx.toByteBuffer
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8TypedArray
import com.eclipsesource.v8.utils.V8ObjectUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement

class ImageBitmap(
    private val activity: Activity,
    private val tabrisContext: TabrisContext,
    private val loadDispatcher: CoroutineContext = Dispatchers.Default
) {

    var bitmap: Bitmap? = null
        @VisibleForTesting internal set
    private val coroutineScope = NativeObjectCoroutineScope()

    fun loadEncodedImage(image: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
        // ImageDecoder exists only from API 28, so older devices fall back to BitmapFactory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            loadBitmap(image, onSuccess, onError)
        } else {
            loadImagePreAndroid28(image, onSuccess, onError)
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun loadBitmap(image: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
        // The V8 buffer is converted on the calling thread, before the coroutine starts, so
        // loadDispatcher never touches it.
        val source = ImageDecoder.createSource(image.toByteBuffer())
        load(onSuccess, onError) {
            decodeWithImageDecoder(source)
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    @VisibleForTesting
    internal fun decodeWithImageDecoder(source: ImageDecoder.Source) =
        ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
        }

    private fun loadImagePreAndroid28(image: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
        val byteArray = image.toByteArray()
        load(onSuccess, onError) { decodeWithBitmapFactory(byteArray) }
    }

    @VisibleForTesting
    internal fun decodeWithBitmapFactory(byteArray: ByteArray) = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

    fun loadImageBitmap(image: ImageBitmap, onSuccess: V8Function, onError: V8Function) {
        load(onSuccess, onError) { decodeWithCopy(image) }
    }

    @VisibleForTesting
    internal fun decodeWithCopy(image: ImageBitmap) = image.bitmap?.let {
        it.copy(it.config, it.isMutable)
    }

    fun loadImageData(image: V8TypedArray, width: Int, height: Int, onSuccess: V8Function, onError: V8Function) {
        try {
            // createBitmap throws for a zero or negative size, and the catch below reports that
            // through onError.
            val targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // pixel data is read as consecutive RGBA bytes
            var i = 0
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Example: entries 4 to 7 holding 255, 0, 0, 128 give pixel (1, 0) as red with
                    // alpha 128. The array needs width * height * 4 entries, and an out-of-range
                    // read is caught below.
                    val a = image.getInteger(i + 3)
                    val r = image.getInteger(i)
                    val g = image.getInteger(i + 1)
                    val b = image.getInteger(i + 2)
                    val pixel = Color.argb(a, r, g, b)
                    targetBitmap.setPixel(x, y, pixel)
                    i += 4
                }
            }
            // Assigned only after every pixel is set, so a failed conversion leaves the previous
            // bitmap in place.
            bitmap = targetBitmap
            call(onSuccess, mapOf("width" to targetBitmap.width, "height" to targetBitmap.height))
        } catch (e: Exception) {
            call(onError, e.message)
        }
    }

    private fun load(onSuccess: V8Function, onError: V8Function, action: () -> Bitmap?) {
        // Routes any exception from the launched coroutine to onError, including the
        // IllegalStateException for a null result.
        val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                call(onError, exception.message)
            }
        }
        coroutineScope.launch(exceptionHandler) {
            // Only the decode runs on loadDispatcher; the assignment and the callback run in the
            // scope's own context.
            val result = withContext(loadDispatcher) { action() }
                ?: throw IllegalStateException("Could not load ImageBitmap")
            bitmap = result
            call(onSuccess, mapOf("width" to result.width, "height" to result.height))
        }
    }

    fun destroy() {
        // Nulling after recycling keeps decodeWithCopy from copying a recycled bitmap.
        bitmap?.recycle()
        bitmap = null
        coroutineScope.cancel()
    }

    // The arguments array is released once the callback has run.
    private fun call(callback: V8Function, vararg arguments: Any?) {
        val argumentsArray = createArgumentsArray(*arguments)
        callback.call(null, argumentsArray)
        // Safe call, because a call without arguments creates no array.
        argumentsArray?.release()
    }

    private fun createArgumentsArray(vararg arguments: Any?): V8Array? {
        return if (arguments.isEmpty()) {
            null
        } else {
            // Throws ClassCastException if the activity is not a TabrisActivity.
            val widgetToolkit = (activity as TabrisActivity).widgetToolkit
            val messageSender = widgetToolkit.messageSender
            val javaScriptBridge = messageSender.javaScriptBridge
            val v8Facade = javaScriptBridge.runtime
            val result = v8Facade.createV8Array()
            arguments.forEach {
                // Arguments are appended in order, so the callback receives them positionally.
                V8ObjectUtils.pushValue(v8Facade.v8, result, it)
            }
            result
        }
    }

}
