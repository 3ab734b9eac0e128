/*
 * Drives native widgets of a JavaScript app through simulated touches and a controllable clock,
 * then checks both the native view state and the events the app received. Helpers move a finger in
 * fixed steps and draw the window frame by frame so view animations advance, and EVENTS condenses
 * the app's recorded events to short id and detail pairs. The tests cover a pull-to-refresh
 * container, vertical and horizontal scroll views, gesture recognizers, and property animations
 * with delay, easing, repeat, reverse and cancel. One test turns real view animations on globally,
 * so the @After hook turns them off again.
 */
package com.eclipsesource.tabris.android.internal.operator;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.eclipsesource.tabris.android.ViewsTest.UI;
import static com.eclipsesource.tabris.android.ViewsTest.js;
import static com.eclipsesource.tabris.android.ViewsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.RefreshComposite;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisHorizontalScrollView;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisVerticalScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewsOperatorTest {

  /**
   * The || chain takes the first truthy property, so a zero offset or value falls through to the
   * event name.
   */
  private static final String EVENTS = "events.map(function(e) { return [e.id, e.properties.state || e.properties.value"
      + " || e.properties.offset || e.name]; })";

  @After
  public void noRealViewAnimations() {
    // The flag is static Robolectric state, so leaving it on would change animation behaviour in
    // the tests that follow.
    ShadowView.setUseRealViewAnimations(false);
  }

  /** Draws the window for a second; view animations advance only while the window is drawn. */
  private static void drawFrames(TabrisActivity activity) {
    View decor = activity.getWindow().getDecorView();
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    // Sixty frames 16 ms apart cover about one second of clock time.
    for (int i = 0; i < 60; i++) {
      TestApp.idleFor(16);
      // Copies the advanced clock into the decor view's attach info, since the draw pass reads its
      // drawing time from there.
      ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
      decor.draw(canvas);
    }
  }

  /** Moves a finger through the window from (x0, y0) in four steps of (dx, dy), 20 ms apart. */
  private static void drag(TabrisActivity activity, int x0, int y0, int dx, int dy) {
    touch(activity, ACTION_DOWN, x0, y0);
    // Total travel is four times (dx, dy); for example, drag(activity, 100, 50, 0, 60) goes from y
    // 50 to y 290 before lifting.
    for (int i = 1; i <= 4; i++) {
      TestApp.idleFor(20);
      touch(activity, ACTION_MOVE, x0 + i * dx, y0 + i * dy);
    }
    touch(activity, ACTION_UP, x0 + 4 * dx, y0 + 4 * dy);
  }

  @Test
  public void refreshCompositeSendsRefreshWhenPulled() {
    // Needed so the refresh indicator's animation runs when frames are drawn.
    ShadowView.setUseRealViewAnimations(true);
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('r', 'tabris.RefreshComposite', {parent: 'p', layoutData: {left: 0, top: 0, right: 0, bottom: 0},"
        + " refreshIndicator: true});\n"
        + "  b.create('c', 'tabris.Composite', {parent: 'r', layoutData: {left: 0, top: 0, right: 0, height: 100}});\n"
        + "  on('r', 'refresh');\n"
        + "}").get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    RefreshComposite r = registry.getObject("r", RefreshComposite.class);
    assertTrue(r.isRefreshing());
    // The content is not a direct child: it sits in an intermediate view whose parent is the
    // refresh composite.
    assertEquals(r, ((View)registry.getObject("c", View.class).getParent()).getParent());
    // Turning the indicator off ends the refreshing state, and with refresh disabled the following
    // pull must send nothing.
    TestApp.eval(activity, "bridge.set('r', {refreshIndicator: false, refreshEnabled: false})");
    assertFalse(r.isRefreshing());
    drag(activity, 100, 50, 0, 60);
    drawFrames(activity);
    assertEquals("[]", TestApp.events(activity));

    // Once refresh is re-enabled, the same 240 px downward pull sends exactly one refresh event
    // and leaves the composite refreshing.
    TestApp.eval(activity, "bridge.set('r', {refreshEnabled: true})");
    drag(activity, 100, 50, 0, 60);
    drawFrames(activity);
    assertEquals("[{\"id\":\"r\",\"name\":\"refresh\",\"properties\":{}}]", TestApp.events(activity));
    assertTrue(r.isRefreshing());
  }

  @Test
  public void scrollViewsScrollAndReportOffsetsAndStates() {
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('v', 'tabris.ScrollView', {parent: 'p', layoutData: {left: 0, top: 0, width: 100, height: 100}});\n"
        + "  b.create('vc', 'tabris.Composite', {parent: 'v', layoutData: {left: 0, top: 0, width: 100, height: 1000}});\n"
        + "  b.create('h', 'tabris.ScrollView', {parent: 'p', direction: 'horizontal',"
        + " layoutData: {left: 0, top: 200, width: 100, height: 100}});\n"
        + "  b.create('hc', 'tabris.Composite', {parent: 'h', layoutData: {left: 0, top: 0, width: 1000, height: 100}});\n"
        + "  on('v', 'scrollY'); on('v', 'scrollYStateChanged'); on('h', 'scrollX'); on('h', 'scrollXStateChanged');\n"
        + "}").get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    TabrisVerticalScrollView v = registry.getObject("v", TabrisVerticalScrollView.class);
    TabrisHorizontalScrollView h = registry.getObject("h", TabrisHorizontalScrollView.class);
    // A 1000 px tall child inside the 100 px viewport shows the content was laid out with room to
    // scroll.
    assertEquals(1000, registry.getObject("vc", View.class).getHeight());
    // offsets set by the app are not sent back, only the state
    TestApp.eval(activity, "bridge.set('v', {offsetY: 300}); bridge.set('h', {offsetX: 200})");
    assertEquals(300, v.getScrollY());
    assertEquals(200, h.getScrollX());
    // The properties read back the offsets that were set, and the state reads scroll right after a
    // programmatic change.
    assertEquals("[300,\"scroll\",200,\"scroll\"]", js(activity, "[bridge.get('v', 'offsetY'), bridge.get('v', 'scrollYState'),"
        + " bridge.get('h', 'offsetX'), bridge.get('h', 'scrollXState')]"));
    assertEquals("[[\"v\",\"scroll\"],[\"h\",\"scroll\"]]", js(activity, EVENTS));
    // Lets the programmatic scroll settle before the recorded events are reset.
    TestApp.idleFor(300);

    TestApp.eval(activity, "events = []");
    // A 60 px upward drag scrolls the content down. The asserted offsets rise by 14, 15 and 15 px
    // to 344, bracketed by the drag and rest states.
    drag(activity, 50, 80, 0, -15);
    TestApp.idleFor(300);
    // The same drag leftward on the horizontal view starts at y 250, inside its 200 to 300 band,
    // and takes it from 200 to 244.
    drag(activity, 80, 250, -15, 0);
    TestApp.idleFor(300);
    assertEquals(344, v.getScrollY());
    assertEquals(244, h.getScrollX());
    assertEquals("[[\"v\",\"drag\"],[\"v\",314],[\"v\",329],[\"v\",344],[\"v\",\"rest\"],"
        + "[\"h\",\"drag\"],[\"h\",214],[\"h\",229],[\"h\",244],[\"h\",\"rest\"]]", js(activity, EVENTS));
    assertEquals("[]", TestApp.console.toString());
  }

  @Test
  public void gestureRecognizersSendGestures() {
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('a', 'tabris.Composite', {parent: 'p', layoutData: {left: 0, top: 0, width: 300, height: 300}});\n"
        + "  b.create('tap', 'tabris.GestureRecognizer', {target: 'a', type: 'tap'});\n"
        + "  b.create('lp', 'tabris.GestureRecognizer', {target: 'a', type: 'longpress'});\n"
        + "  b.create('sw', 'tabris.GestureRecognizer', {target: 'a', type: 'swipe', direction: 'left'});\n"
        + "  b.create('pan', 'tabris.GestureRecognizer', {target: 'a', type: 'pan', direction: 'horizontal'});\n"
        + "  ['tap', 'lp', 'sw', 'pan'].forEach(function(id) { on(id, 'gesture'); });\n"
        + "}").get();
    // A quick down and up is a tap. Holding for 600 ms before the second release makes a long
    // press, reported as start and end.
    touch(activity, ACTION_DOWN, 10, 10);
    touch(activity, ACTION_UP, 10, 10);
    touch(activity, ACTION_DOWN, 10, 10);
    TestApp.idleFor(600);
    touch(activity, ACTION_UP, 10, 10);
    assertEquals("[[\"tap\",\"recognized\"],[\"lp\",\"start\"],[\"lp\",\"end\"]]", js(activity, EVENTS));

    TestApp.eval(activity, "events = []");
    // Four 20 px steps to the left. The swipe fires once. The pan reports start on the first move,
    // a change for each of the other three, and end on release.
    drag(activity, 200, 100, -20, 0);
    assertEquals("[[\"sw\",\"recognized\"],[\"pan\",\"start\"],[\"pan\",\"change\"],[\"pan\",\"change\"],[\"pan\",\"change\"],"
        + "[\"pan\",\"end\"]]", js(activity, EVENTS));
    // The first event carries the first move's touch at (180, 100) and a translation of -20. The
    // pan end carries the last touch at x 120, a translation of -80 and a velocity of -1000, that
    // is 20 px per 20 ms to the left.
    assertEquals("[[180,100],[-20,0],[120,-80,-1000]]", js(activity, "[[events[0].properties.touches[0].x,"
        + " events[0].properties.touches[0].y], [events[0].properties.translation.x, events[0].properties.translation.y],"
        + " [events[5].properties.touches[0].x, events[5].properties.translation.x, events[5].properties.velocity.x]]"));

    // right is not left for the swipe, vertical is not horizontal for the pan; two fingers are refused
    TestApp.eval(activity, "events = []");
    // Only this rightward drag yields pan events; the vertical drag and the two-finger recognizer
    // add none.
    drag(activity, 100, 100, 20, 0);
    drag(activity, 100, 100, 0, 20);
    TestApp.eval(activity, "bridge.create('two', 'tabris.GestureRecognizer', {target: 'a', type: 'pan', fingers: 2})");
    assertEquals("[[\"pan\",\"start\"],[\"pan\",\"change\"],[\"pan\",\"change\"],[\"pan\",\"change\"],[\"pan\",\"end\"]]",
        js(activity, EVENTS));
    assertTrue(TestApp.console.toString(), TestApp.console.get(0).contains("Only gestures with 1 finger are supported"));
  }

  @Test
  public void animationAnimatesOpacityAndTransform() {
    // frames only when the clock moves, so the animation can be seen halfway
    ShadowChoreographer.setPaused(true);
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('a', 'tabris.Composite', {parent: 'p', layoutData: {left: 0, top: 0, width: 10, height: 10}});\n"
        + "  b.create('an', 'tabris.Animation', {target: 'a', duration: 100, delay: 50, easing: 'ease-in',"
        + " properties: {opacity: 0.2, transform: {translationX: 20, rotation: Math.PI}}});\n"
        + "  on('an', 'completed');\n"
        + "}").get();
    View a = activity.getWidgetToolkit().getObjectRegistry().getObject("a", View.class);
    TestApp.eval(activity, "bridge.call('an', 'start', {})");
    // During the 50 ms delay nothing has moved yet, so opacity is still 1.
    TestApp.idleFor(50);
    assertEquals(1f, a.getAlpha(), 0);
    // Steps frame by frame until the first visible movement, so the samples below start inside the
    // animation.
    while (a.getTranslationX() == 0) {
      TestApp.idleFor(16);
    }
    // eased in: it speeds up from frame to frame
    float[] x = new float[3];
    for (int i = 0; i < 3; i++) {
      x[i] = a.getTranslationX();
      TestApp.idleFor(16);
    }
    // The third gap must exceed the second by more than half a pixel, which a linear curve would
    // not produce.
    assertTrue(x[2] - x[1] > x[1] - x[0] + 0.5f);
    assertEquals("[]", TestApp.events(activity));
    // Another 100 ms passes the end: the targets are reached, the rotation of PI radians reads as
    // 180 degrees, and only now is completed sent.
    TestApp.idleFor(100);
    assertEquals(0.2f, a.getAlpha(), 0.001);
    assertEquals(20f, a.getTranslationX(), 0.001);
    assertEquals(180f, a.getRotation(), 0.001);
    assertEquals("[{\"id\":\"an\",\"name\":\"completed\",\"properties\":{}}]", TestApp.events(activity));

    // there and back again; a cancelled one completes too
    TestApp.eval(activity, "events = []; bridge.create('back', 'tabris.Animation', {target: 'a', duration: 100, repeat: 1,"
        + " reverse: true, properties: {opacity: 1, transform: {}}}); on('back', 'completed'); bridge.call('back', 'start', {})");
    // Samples 16 frames, about 256 ms, to catch the peak of the out-and-back run, which lasts 200
    // ms in all.
    float top = 0;
    for (int i = 0; i < 16; i++) {
      TestApp.idleFor(16);
      top = Math.max(top, a.getAlpha());
    }
    assertTrue(top > 0.95f);
    // After going back, the view ends at its starting opacity of 0.2, and the empty transform
    // leaves the 180 degree rotation untouched.
    assertEquals(0.2f, a.getAlpha(), 0.001);
    assertEquals(180f, a.getRotation(), 0.001);
    TestApp.eval(activity, "bridge.create('stop', 'tabris.Animation', {target: 'a', duration: 1000, properties: {opacity: 1}});"
        + " on('stop', 'completed'); bridge.call('stop', 'start', {})");
    TestApp.idleFor(100);
    TestApp.eval(activity, "bridge.call('stop', 'cancel', {})");
    // Cancelled a tenth of the way through, opacity has moved only a little from 0.2 toward 1.
    assertTrue(a.getAlpha() < 0.5f);
    // Both completed events arrive in this order, which shows that a cancelled animation also
    // sends completed.
    assertEquals("[\"back\",\"stop\"]", js(activity, "events.map(function(e) { return e.id; })"));
  }
}
