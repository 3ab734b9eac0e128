/*
 * Tests the common view properties and layout data on two paths: Composite through its handler,
 * and RefreshComposite and ToggleButton through the operator's property handler. Each test starts
 * a script made of UI plus its own creations, checks the native views, then changes or resets
 * properties with bridge.set or bridge.listen and checks again. touch sends events through the
 * decor view, so coordinates are window coordinates, and js reads JS values back as JSON.
 */
package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisRippleDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

  /**
   * Opens main and creates the page 'p' but leaves the function open; every script appends its
   * creations and the closing brace.
   */
  public static final String UI = "function main(b) {\n  b.create('ui', 'tabris.Ui', {});\n"
      + "  b.create('p', 'tabris.Composite', {parent: 'ui'});\n";

  /**
   * Wraps expression in JSON.stringify so that arrays and objects compare as one string.
   */
  public static String js(TabrisActivity activity, String expression) {
    return (String)TestApp.eval(activity, "JSON.stringify(" + expression + ")");
  }

  /** Through the window, as a real touch comes, at window coordinates. */
  public static void touch(TabrisActivity activity, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // The event's down time and event time are both now, as for a new gesture.
    activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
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
        + "  b.create('z', 'tabris.Composite', {parent: 'p', layoutData: {left: 0, right: 0, width: 0, top: 0, bottom: 0, height: 0}});\n"
        + "}").get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    View page = registry.getObject("p", View.class);
    View a = registry.getObject("a", View.class);
    View n = registry.getObject("n", View.class);
    View c = registry.getObject("c", View.class);
    assertEquals(10, a.getLeft());
    assertEquals(20, a.getTop());
    assertEquals(100, a.getWidth());
    // An RGBA array of [255, 0, 0, 255] becomes the ARGB int 0xFFFF0000, with alpha moved to the
    // top byte.
    assertEquals(0xFFFF0000, ((ColorDrawable)a.getBackground()).getColor());
    assertTrue(a.getClipToOutline());
    assertEquals(3f, a.getElevation(), 0);
    assertEquals(0.5f, a.getAlpha(), 0);
    assertEquals(4, a.getPaddingBottom());
    assertEquals(5f, a.getTranslationX(), 0);
    // A rotation of Math.PI / 2 radians shows up as 90 degrees.
    assertEquals(90f, a.getRotation(), 0.01);
    assertEquals(2f, a.getScaleX(), 0);
    // visible: false gives INVISIBLE, not GONE.
    assertEquals(View.INVISIBLE, a.getVisibility());
    assertFalse(a.isEnabled());
    assertTrue(a.getForeground() instanceof TabrisRippleDrawable);
    assertTrue(n.getBackground() instanceof ShapeDrawable);
    // left of a neighbour, a percentage with offset from the top, a percentage from the right
    assertEquals(120, n.getLeft());
    assertEquals(page.getHeight() / 2 + 5, n.getTop());
    // right: [25, 0] puts the right edge 25% in from the page's right, at three quarters of its
    // width.
    assertEquals(page.getWidth() * 3 / 4, n.getRight());
    // a zero size between two constrained sides stays zero
    assertEquals(0, registry.getObject("z", View.class).getWidth());
    assertEquals(0, registry.getObject("z", View.class).getHeight());
    // c's top is centered in n's 30 height and offset by 5: (30 - 10) / 2 + 5 = 15; its absolute
    // left is 120 + 55 = 175; a gradient background reads back as null.
    assertEquals("[[55,15,10,10],[175,255,10,10],[255,0,0,255],null]", js(activity, "[bridge.get('c', 'bounds'),"
        + " bridge.get('c', 'absoluteBounds'), bridge.get('a', 'background'), bridge.get('n', 'background')]"));

    // Null values reset opacity, corner radius and elevation; padding with only top changes only
    // the top; 'x' names no object.
    TestApp.eval(activity, "bridge.set('a', {background: null, backgroundImage: ['android-drawable://ic_pin_gray_24dp', null, null],"
        + " visible: true, enabled: true, highlightOnTouch: false, opacity: null, cornerRadius: null, elevation: null,"
        + " transform: {}, padding: {top: 7}}); bridge.set('c', {parent: 'p'}); bridge.set('n', {parent: 'x'})");
    TestApp.idle();
    // An image background replaces the color with a bitmap tiled in repeat mode.
    assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable)a.getBackground()).getTileModeX());
    assertEquals(View.VISIBLE, a.getVisibility());
    assertTrue(a.isEnabled());
    assertEquals(null, a.getForeground());
    // Turning highlightOnTouch off with no touch listeners also leaves the view unclickable.
    assertFalse(a.isClickable());
    assertEquals(1f, a.getAlpha(), 0);
    assertFalse(a.getClipToOutline());
    assertEquals(0f, a.getElevation(), 0);
    assertEquals(0f, a.getRotation(), 0);
    assertEquals(1f, a.getScaleX(), 0);
    assertEquals(7, a.getPaddingTop());
    assertEquals(4, a.getPaddingBottom());
    assertEquals(page, c.getParent());
    // Moved into the page, c is centered horizontally: half the page width minus half of its 10.
    assertEquals(page.getWidth() / 2 - 5, c.getLeft());
    // On the handler path an unknown parent detaches n and logs nothing, as the empty console
    // shows.
    assertEquals(null, n.getParent());
    assertEquals("[]", TestApp.console.toString());
  }

  @Test
  public void viewPropertiesAndLayoutDataThroughTheOperatorsPropertyHandler() {
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('r', 'tabris.RefreshComposite', {parent: 'p', layoutData: {left: 10, top: [50, 5], right: [25, 0], height: 30},"
        + " background: {type: 'color', color: [0, 255, 0, 255]}, opacity: 0.5, padding: {left: 1, top: 2}, enabled: false, elevation: 3});\n"
        + "  b.create('t', 'tabris.ToggleButton', {parent: 'r', layoutData: {centerX: 0, centerY: 5, width: 10, height: 10}});\n"
        + "  b.create('g', 'tabris.ToggleButton', {parent: 'p', layoutData: {left: ['r', 10], top: 0, right: 0, height: 10},"
        + " background: {type: 'linearGradient', angle: 90, colors: [[[255, 0, 0, 255], 0], [[0, 0, 255, 255], 1]]},"
        + " cornerRadius: 5, transform: {translationX: 5, rotation: Math.PI / 2, scaleX: 2}, visible: false,"
        + " highlightOnTouch: true});\n"
        + "  b.create('z', 'tabris.ToggleButton', {parent: 'p', layoutData: {left: 0, right: 0, width: 0, top: 0, bottom: 0, height: 0}});\n"
        + "}").get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    View page = registry.getObject("p", View.class);
    View r = registry.getObject("r", View.class);
    View t = registry.getObject("t", View.class);
    View g = registry.getObject("g", View.class);
    assertEquals(10, r.getLeft());
    assertEquals(page.getHeight() / 2 + 5, r.getTop());
    assertEquals(page.getWidth() * 3 / 4, r.getRight());
    assertEquals(0xFF00FF00, ((ColorDrawable)r.getBackground()).getColor());
    assertEquals(0.5f, r.getAlpha(), 0);
    assertEquals(2, r.getPaddingTop());
    assertFalse(r.isEnabled());
    // centered inside the padding of r: (30 - 2 - 10) / 2 + 5
    assertEquals(110, t.getLeft());
    assertEquals(14, t.getTop());
    // g starts 10 to the right of r, whose right edge is at three quarters of the page width.
    assertEquals(r.getRight() + 10, g.getLeft());
    assertEquals(page.getWidth(), g.getRight());
    assertTrue(g.getBackground() instanceof ShapeDrawable);
    assertTrue(g.getClipToOutline());
    assertEquals(3f, r.getElevation(), 0);
    assertEquals(5f, g.getTranslationX(), 0);
    assertEquals(90f, g.getRotation(), 0.01);
    assertEquals(2f, g.getScaleX(), 0);
    assertEquals(View.INVISIBLE, g.getVisibility());
    assertTrue(g.getForeground() instanceof TabrisRippleDrawable);
    assertEquals(0, registry.getObject("z", View.class).getWidth());
    assertEquals(0, registry.getObject("z", View.class).getHeight());
    assertEquals("[[110,14,10,10],[121,256,10,10],[0,255,0,255],null]", js(activity, "[bridge.get('t', 'bounds'),"
        + " bridge.get('t', 'absoluteBounds'), bridge.get('r', 'background'), bridge.get('g', 'background')]"));

    // cornerRadius 0 clears the outline clipping just as null does on the handler path.
    TestApp.eval(activity, "bridge.set('g', {background: null, visible: true, highlightOnTouch: false, cornerRadius: 0, transform: {}});"
        + " bridge.set('t', {parent: 'p'}); bridge.set('r', {parent: 'x'})");
    TestApp.idle();
    assertEquals(null, g.getBackground());
    assertEquals(View.VISIBLE, g.getVisibility());
    assertEquals(null, g.getForeground());
    assertFalse(g.getClipToOutline());
    assertEquals(0f, g.getRotation(), 0);
    assertEquals(page, t.getParent());
    // an unknown parent fails here, unlike on the handler path
    assertEquals(null, r.getParent());
    // The single console entry is the unknown parent error for r.
    assertEquals(1, TestApp.console.size());
    assertTrue(TestApp.console.get(0), TestApp.console.get(0).contains("Can not find view parent with id x"));
  }

  @Test
  public void touchAndResizeListenersComeAndGoOnBothPaths() {
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('a', 'tabris.Composite', {parent: 'p', layoutData: {left: 10, top: 20, width: 100, height: 50}});\n"
        + "  b.create('r', 'tabris.RefreshComposite', {parent: 'p', layoutData: {left: 10, top: 100, width: 100, height: 50}});\n"
        + "  ['a', 'r'].forEach(function(id) {\n"
        + "    ['touchStart', 'touchMove', 'touchEnd', 'touchCancel', 'longpress', 'resize'].forEach(function(e) { on(id, e); });\n"
        + "  });\n"
        + "}").get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    // The same sequence runs for a Composite and a RefreshComposite, one per path.
    for (String id : new String[] {"a", "r"}) {
      View view = registry.getObject(id, View.class);
      assertTrue(view.isClickable());
      // Clears JS's record so only this round's events are compared.
      TestApp.eval(activity, "events = []");
      // Four pixels below the view's top; x 13 is three pixels inside its left edge at 10, which
      // gives the local touch point (3, 4).
      int y = view.getTop() + 4;
      touch(activity, MotionEvent.ACTION_DOWN, 13, y);
      // Holding the pointer down 600 ms lets the long press fire before the move.
      TestApp.idleFor(600);
      touch(activity, MotionEvent.ACTION_MOVE, 15, y);
      touch(activity, MotionEvent.ACTION_UP, 15, y);
      touch(activity, MotionEvent.ACTION_DOWN, 13, y);
      touch(activity, MotionEvent.ACTION_CANCEL, 13, y);
      assertEquals("[\"touchStart\",\"longpress\",\"touchMove\",\"touchEnd\",\"touchStart\",\"touchCancel\"]",
          js(activity, "events.map(function(e) { return e.name; })"));
      String touches = "events[0].properties.touches[0]";
      assertEquals("[3,4,13," + y + "]",
          js(activity, "[" + touches + ".x, " + touches + ".y, " + touches + ".absoluteX, " + touches + ".absoluteY]"));

      TestApp.eval(activity, "bridge.listen('" + id + "', 'touchStart', false); bridge.listen('" + id + "', 'longpress', false)");
      // touchMove, touchEnd and touchCancel are still listened to, so the view stays clickable.
      assertTrue(view.isClickable());
      TestApp.eval(activity, "['touchMove', 'touchEnd', 'touchCancel'].forEach(function(e) { bridge.listen('" + id + "', e, false); });"
          + " events = []; bridge.set('" + id + "', {layoutData: {left: 10, top: 20, width: 60, height: 50}})");
      // With no touch listener left the view is no longer clickable.
      assertFalse(view.isClickable());
      TestApp.idle();
      // The width change from 100 to 60 fires one resize event carrying the new bounds.
      assertEquals("[{\"id\":\"" + id + "\",\"name\":\"resize\",\"properties\":{\"bounds\":[10,20,60,50]}}]", TestApp.events(activity));
      TestApp.eval(activity, "bridge.listen('" + id + "', 'resize', false); events = [];"
          + " bridge.set('" + id + "', {layoutData: {left: 10, top: 200, width: 60, height: 50}})");
      TestApp.idle();
      // After resize is unlistened and the view moved, a touch at its new place produces no event
      // at all.
      touch(activity, MotionEvent.ACTION_DOWN, 13, view.getTop() + 4);
      assertEquals("[]", TestApp.events(activity));
    }
  }

  @Test
  public void compositeAndButtonThroughTheirHandlers() {
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('b', 'tabris.Button', {parent: 'p', text: 'Go', alignment: 'left', layoutData: {left: 0, top: 0}});\n"
        + "  b.create('r', 'tabris.RefreshComposite', {parent: 'p'});\n"
        + "  b.create('c', 'tabris.Composite', {parent: 'p'});\n"
        + "  on('b', 'select');\n"
        + "}").get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    Button button = registry.getObject("b", Button.class);
    assertEquals("Go", button.getText().toString());
    // The mask keeps only the horizontal part of the gravity.
    assertEquals(Gravity.LEFT, button.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    assertEquals("[\"Go\",\"left\"]", js(activity, "[bridge.get('b', 'text'), bridge.get('b', 'alignment')]"));
    button.performClick();
    assertEquals("[{\"id\":\"b\",\"name\":\"select\",\"properties\":{}}]", TestApp.events(activity));

    TestApp.eval(activity, "bridge.listen('b', 'select', false)");
    // Unlistening select removes the button's click listener.
    assertFalse(button.hasOnClickListeners());
    // Destroying the page also unregisters its children b, r and c.
    TestApp.eval(activity, "bridge.destroy('p')");
    for (String id : new String[] {"p", "b", "r", "c"}) {
      assertEquals(id, null, registry.getObject(id));
    }
  }
}
