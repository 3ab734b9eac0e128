/*
 * Runs scripts in TabrisActivity that build native views through the bridge's create, listen and
 * call. Tests then check the views found in the object registry and the events that come back to
 * JS. The PRELUDE's tabris._notify stores every event in the JS events array, which TestApp.events
 * reads as JSON.
 */
package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

  @Test
  public void jsAppCreatesViewsThroughOperatorsAndHandlersAndGetsTheirEvents() {
    TabrisActivity activity = TestApp.start("function main(b) {\n"
        + "  b.create('ui', 'tabris.Ui', {});\n"
        + "  b.create('page', 'tabris.Composite', {parent: 'ui'});\n"
        + "  b.create('c', 'tabris.Composite', {parent: 'page', layoutData: {left: 10, top: 20, width: 200, height: 100}});\n"
        + "  b.create('b', 'tabris.Button', {parent: 'c', text: 'Go', layoutData: {left: 5, top: 5, right: 5}});\n"
        + "  on('b', 'touchStart');\n"
        + "  console.log('started');\n"
        + "}").get();

    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    // The 'ui' object is the activity's root layout itself, not a new view.
    assertEquals(activity.getRootLayout(), registry.getObject("ui"));
    View composite = registry.getObject("c", View.class);
    Button button = registry.getObject("b", Button.class);
    assertEquals(composite, button.getParent());
    assertEquals("Go", button.getText().toString());
    assertEquals(200, composite.getWidth());
    assertEquals(10, composite.getLeft());
    assertEquals(5, button.getLeft());
    // left and right of 5 inside the 200 wide composite leave 200 - 5 - 5 = 190.
    assertEquals(190, button.getWidth());
    assertTrue(TestApp.console.contains("LOG started"));

    long now = SystemClock.uptimeMillis();
    // The point (3, 4) lies inside the button; the idle delivers the posted touchStart
    // notification to JS.
    button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 3, 4, 0));
    TestApp.idle();

    String events = TestApp.events(activity);
    assertTrue(events, events.contains("{\"id\":\"b\",\"name\":\"touchStart\""));
  }

  @Test
  public void timerSendsRunToJs() {
    TabrisActivity activity = TestApp.start("function main(b) {\n"
        + "  b.create('t', 'tabris.Timer', {delay: 500, repeat: false});\n"
        + "  on('t', 'run', function() { console.log('ran'); });\n"
        + "  b.call('t', 'start', {});\n"
        + "}").get();

    // 400 ms is short of the 500 ms delay, so no event has reached JS yet; the next 100 ms reaches
    // it.
    TestApp.idleFor(400);
    assertEquals("[]", TestApp.events(activity));
    TestApp.idleFor(100);

    assertTrue(TestApp.console + TestApp.events(activity), TestApp.console.contains("LOG ran"));
  }
}
