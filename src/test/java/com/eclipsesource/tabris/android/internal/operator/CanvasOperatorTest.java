/*
 * Runs a JavaScript app under Robolectric with native graphics and sends drawImage operations to a
 * 60x20 canvas. It then replays the canvas's recorded drawing into a fresh bitmap and checks
 * single pixels. Both the packed form, with separate arrays for numbers, strings and image ids,
 * and the plain nested-array form are exercised, along with the console messages for malformed
 * operations.
 */
package com.eclipsesource.tabris.android.internal.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasOperatorTest {

  /** A 60x20 canvas and a 2x1 ImageBitmap: a red and a blue pixel. */
  private static final String SETUP = "function main(b) {\n"
      + "  b.create('ui', 'tabris.Ui', {});\n"
      + "  b.create('page', 'tabris.Composite', {parent: 'ui'});\n"
      + "  b.create('cv', 'tabris.Canvas', {parent: 'page', layoutData: {left: 0, top: 0, width: 60, height: 20}});\n"
      + "  b.create('img', 'tabris.ImageBitmap', {});\n"
      + "  b.call('img', 'loadImageData', {image: new Uint8ClampedArray([255, 0, 0, 255, 0, 0, 255, 255]),\n"
      + "    width: 2, height: 1, onSuccess: function() {}, onError: function() {}});\n"
      + "}";

  @Test
  public void jsAppDrawsImageBitmapWithPackedOperations() {
    TabrisActivity activity = TestApp.start(SETUP).get();

    // The assertions trace three drawImage calls. Two numbers place the 2x1 bitmap at (0, 0). Four
    // stretch it to 20x10 at (10, 0), so red lands at (12, 5) and blue at (27, 5). Eight cut the
    // blue source pixel (1, 0, 1, 1) into a 10x10 square at (40, 0), leaving (35, 5) and (55, 5)
    // empty.
    TestApp.eval(activity, "bridge.call('cv', 'draw', {packedOperations: [new Int32Array([0, 4, 0, 6, 0, 10]),\n"
        + "  new Float64Array([0, 0, 10, 0, 20, 10, 1, 0, 1, 1, 40, 0, 10, 10]), [], ['img', 'img', 'img'],"
        + " new Int32Array(0)]})");

    Bitmap pixels = draw(activity);
    assertEquals(Color.RED, pixels.getPixel(0, 0));
    assertEquals(Color.BLUE, pixels.getPixel(1, 0));
    assertEquals(0, pixels.getPixel(1, 1));
    assertEquals(Color.RED, pixels.getPixel(12, 5));
    assertEquals(Color.BLUE, pixels.getPixel(27, 5));
    assertEquals(0, pixels.getPixel(35, 5));
    assertEquals(Color.BLUE, pixels.getPixel(45, 5));
    assertEquals(0, pixels.getPixel(55, 5));
    // An empty console shows that no operation was rejected; its contents serve as the failure
    // message.
    assertEquals(TestApp.console.toString(), 0, TestApp.console.size());
  }

  @Test
  public void drawsPlainArraysAndReportsWrongArgumentCounts() {
    TabrisActivity activity = TestApp.start(SETUP).get();

    // The fractional source rectangle still yields blue in the 10x10 target at (0, 10). The
    // unknown image id draws nothing and logs nothing, since only two console messages are
    // expected in all.
    TestApp.eval(activity, "bridge.call('cv', 'draw', {operations: [['drawImage', 'img', 0.5, 0, 1.4, 1, 0, 10, 10, 10],"
        + " ['drawImage', 'unknown', 20, 0]]})");
    // A 5-element tuple is rejected as a whole, so nothing appears at (20, 0).
    TestApp.eval(activity, "bridge.call('cv', 'draw', {operations: [['drawImage', 'img', 20, 0, 5]]})");
    TestApp.eval(activity, "bridge.call('cv', 'draw', {packedOperations: [[0, 11], [], [], [], []]})");

    Bitmap pixels = draw(activity);
    assertEquals(Color.BLUE, pixels.getPixel(5, 15));
    assertEquals(0, pixels.getPixel(20, 0));
    assertEquals(TestApp.console.toString(), 2, TestApp.console.size());
    assertTrue(TestApp.console.get(0).contains("has to be a 4, 6 or 10 element tuple but is 5"));
    assertTrue(TestApp.console.get(1).contains("takes at most 10 arguments but got 11"));
  }

  /**
   * Sizes the bitmap from the canvas's own layout size, 60x20 here, and uses ARGB_8888 so undrawn
   * pixels read as 0, fully transparent.
   */
  private static Bitmap draw(TabrisActivity activity) {
    GraphicalContext gc = activity.getWidgetToolkit().getObjectRegistry().getObject("cv", GraphicalContext.class);
    Bitmap bitmap = Bitmap.createBitmap(gc.getWidth(), gc.getHeight(), Bitmap.Config.ARGB_8888);
    gc.draw(new Canvas(bitmap));
    return bitmap;
  }
}
