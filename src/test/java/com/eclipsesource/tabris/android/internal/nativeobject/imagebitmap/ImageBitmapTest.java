/*
 * Loads image bitmaps from a JavaScript app through three calls: raw RGBA image data, a copy of
 * another bitmap object, and encoded image bytes. Each call reports success or failure through
 * callbacks that the LOG helper prints to the console, so the tests wait on the console size. The
 * first test also reads pixels of the resulting bitmaps; the second covers invalid input and
 * destroying an object that still has loads pending.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Native graphics mode backs bitmaps with real pixels, so compress and getPixel work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBitmapTest {

  /**
   * load adds callbacks that log "<id> <json>" on success and "<id>Error <json>" on error.
   */
  private static final String LOG = "function log(name) {\n"
      + "  return function(r) { console.log(name + ' ' + JSON.stringify(r)); };\n"
      + "}\n"
      + "function load(id, method, args) {\n"
      + "  args.onSuccess = log(id); args.onError = log(id + 'Error');\n"
      + "  bridge.call(id, method, args);\n"
      + "}\n";

  @Test
  public void jsAppLoadsImageBitmapsFromImageDataBitmapsAndEncodedImages() throws Exception {
    // A 3 by 2 green PNG; Arrays.toString gives a list of signed bytes that the script uses as an
    // Int8Array literal.
    Bitmap png = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
    png.eraseColor(Color.GREEN);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
    String pngBytes = Arrays.toString(bytes.toByteArray());

    TabrisActivity activity = TestApp.start(LOG + "function main(b) {\n"
        + "  ['data', 'copy', 'png'].forEach(function(id) { b.create(id, 'tabris.ImageBitmap', {}); });\n"
        + "  load('data', 'loadImageData', {image: new Uint8ClampedArray([255, 0, 0, 255, 0, 0, 255, 128]),"
        + " width: 2, height: 1});\n"
        + "  load('png', 'loadEncodedImage', {image: new Int8Array(" + pngBytes + ").buffer});\n"
        + "}").get();
    TestApp.eval(activity, "load('copy', 'loadImageBitmap', {image: 'data'})");
    // Waits for three result lines, whatever their order, and prints the console on failure.
    assertTrue(TestApp.console.toString(), TestApp.await(() -> TestApp.console.size() == 3));

    assertTrue(TestApp.console.containsAll(Arrays.asList("LOG data {\"width\":2,\"height\":1}",
        "LOG copy {\"width\":2,\"height\":1}", "LOG png {\"width\":3,\"height\":2}")));
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    Bitmap data = ((ImageBitmap)registry.getObject("data")).getBitmap();
    Bitmap copy = ((ImageBitmap)registry.getObject("copy")).getBitmap();
    assertEquals(Color.RED, data.getPixel(0, 0));
    assertEquals(Color.argb(128, 0, 0, 255), data.getPixel(1, 0));
    // The copy holds its own Bitmap with the same pixels.
    assertNotSame(data, copy);
    assertEquals(Color.argb(128, 0, 0, 255), copy.getPixel(1, 0));
    // (2, 1) is the bottom-right pixel of the PNG.
    assertEquals(Color.GREEN, ((ImageBitmap)registry.getObject("png")).getBitmap().getPixel(2, 1));
  }

  @Test
  public void failedLoadsCallOnErrorAndDestroyCancelsPendingLoads() throws Exception {
    TabrisActivity activity = TestApp.start(LOG + "function main(b) {\n"
        + "  ['broken', 'short', 'empty', 'copy', 'gone'].forEach(function(id) {\n"
        + "    b.create(id, 'tabris.ImageBitmap', {});\n"
        + "  });\n"
        + "  load('broken', 'loadEncodedImage', {image: new Uint8Array([1, 2, 3]).buffer});\n"
        + "  load('short', 'loadImageData', {image: new Uint8ClampedArray(4), width: 2, height: 1});\n"
        + "  load('empty', 'loadImageData', {image: new Uint8ClampedArray(4), width: 0, height: 1});\n"
        + "  load('copy', 'loadImageBitmap', {image: 'empty'});\n"
        + "  load('gone', 'loadImageData', {image: new Uint8ClampedArray(4), width: 1, height: 1});\n"
        + "  load('gone', 'loadEncodedImage', {image: new Uint8Array([1, 2, 3]).buffer});\n"
        + "  b.destroy('gone');\n"
        + "}").get();
    // The registry drops 'gone' as soon as it is destroyed.
    assertNull(activity.getWidgetToolkit().getObjectRegistry().getObject("gone"));
    TestApp.await(() -> TestApp.console.size() >= 5);
    // After the fifth line, a short idle leaves room for any extra line to show up before the
    // count is checked.
    TestApp.idleFor(100);

    String console = TestApp.console.toString();
    assertEquals(console, 5, TestApp.console.size());
    for (String id : new String[] {"broken", "short", "empty", "copy"}) {
      assertTrue(console, console.contains("LOG " + id + "Error "));
    }
    assertTrue(console, console.contains("LOG copyError \"Could not load ImageBitmap\""));
    // Of the two loads on 'gone', only the image data load reports, and it reports success; the
    // count of five shows its encoded load logs nothing.
    assertTrue(console, console.contains("LOG gone {\"width\":1,\"height\":1}"));
  }
}
