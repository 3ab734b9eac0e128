package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisRippleDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

  static final String UI = "function main(b) {\n  b.create('ui', 'tabris.Ui', {});\n"
      + "  b.create('p', 'tabris.Composite', {parent: 'ui'});\n";

  static String js(TabrisActivity activity, String expression) {
    return (String)TestApp.eval(activity, "JSON.stringify(" + expression + ")");
  }

  static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  @Test
  public void viewPropertiesAndLayoutDataThroughTheHandler() {
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('a', 'tabris.Composite', {parent: 'p', layoutData: {left: 10, top: 20, width: 100, height: 50},"
        + " background: {type: 'color', color: [255, 0, 0, 255]}, cornerRadius: 5, elevation: 3, opacity: 0.5,"
        + " padding: {left: 1, top: 2, right: 3, bottom: 4}, transform: {translationX: 5, rotation: Math.PI / 2, scaleX: 2},"
        + " visible: false, enabled: false, highlightOnTouch: true});\n"
        + "  b.create('n', 'tabris.Composite', {parent: 'p', layoutData: {left: ['a', 10], top: [50, 5], right: [25, 0], height: 30},"
        + " background: {type: 'linearGradient', angle: 90, colors: [[[255, 0, 0, 255], 0], [[0, 0, 255, 255], 1]]}});\n"
        + "  b.create('c', 'tabris.Composite', {parent: 'n', layoutData: {centerX: 0, centerY: 5, width: 10, height: 10}});\n"
        + "}").get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    View page = registry.getObject("p", View.class);
    View a = registry.getObject("a", View.class);
    View n = registry.getObject("n", View.class);
    View c = registry.getObject("c", View.class);
    assertEquals(10, a.getLeft());
    assertEquals(20, a.getTop());
    assertEquals(100, a.getWidth());
    assertEquals(0xFFFF0000, ((ColorDrawable)a.getBackground()).getColor());
    assertTrue(a.getClipToOutline());
    assertEquals(3f, a.getElevation(), 0);
    assertEquals(0.5f, a.getAlpha(), 0);
    assertEquals(4, a.getPaddingBottom());
    assertEquals(5f, a.getTranslationX(), 0);
    assertEquals(90f, a.getRotation(), 0.01);
    assertEquals(2f, a.getScaleX(), 0);
    assertEquals(View.INVISIBLE, a.getVisibility());
    assertFalse(a.isEnabled());
    assertTrue(a.getForeground() instanceof TabrisRippleDrawable);
    assertTrue(n.getBackground() instanceof ShapeDrawable);
    // left of a neighbour, a percentage with offset from the top, a percentage from the right
    assertEquals(120, n.getLeft());
    assertEquals(page.getHeight() / 2 + 5, n.getTop());
    assertEquals(page.getWidth() * 3 / 4, n.getRight());
    assertEquals("[[55,15,10,10],[175,255,10,10],[255,0,0,255],null]", js(activity, "[bridge.get('c', 'bounds'),"
        + " bridge.get('c', 'absoluteBounds'), bridge.get('a', 'background'), bridge.get('n', 'background')]"));

    TestApp.eval(activity, "bridge.set('a', {background: null, backgroundImage: ['android-drawable://ic_pin_gray_24dp', null, null],"
        + " visible: true, enabled: true, highlightOnTouch: false, opacity: null, cornerRadius: null, elevation: null,"
        + " transform: {}, padding: {top: 7}}); bridge.set('c', {parent: 'p'})");
    TestApp.idle();
    System.out.println("bg " + a.getBackground() + " " + js(activity, "bridge.get('a', 'backgroundImage')"));
    System.out.println(TestApp.console);
    assertEquals(View.VISIBLE, a.getVisibility());
    assertTrue(a.isEnabled());
    assertEquals(null, a.getForeground());
    assertFalse(a.isClickable());
    assertEquals(1f, a.getAlpha(), 0);
    assertFalse(a.getClipToOutline());
    assertEquals(0f, a.getElevation(), 0);
    assertEquals(0f, a.getRotation(), 0);
    assertEquals(1f, a.getScaleX(), 0);
    assertEquals(7, a.getPaddingTop());
    assertEquals(4, a.getPaddingBottom());
    assertEquals(page, c.getParent());
    assertEquals(page.getWidth() / 2 - 5, c.getLeft());
    assertEquals("[]", TestApp.console.toString());
  }
}
