/*
 * Starts JavaScript apps built on the shared UI script and checks the native widgets that bridge
 * calls create. The first test checks the checked state, text, and state-dependent tints of toggle
 * button, switch and radio button. It expects clicks to send select events, and state set from the
 * script to send none. The second test opens and closes a drawer through calls and the back key,
 * then locks it closed by disabling it. settle stands in for drawing so that drawer slides reach
 * their end.
 */
package com.eclipsesource.tabris.android.internal.nativeobject;

import static com.eclipsesource.tabris.android.ViewsTest.UI;
import static com.eclipsesource.tabris.android.ViewsTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.R.attr;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite;
import com.eclipsesource.tabris.android.internal.nativeobject.drawer.TabrisDrawerLayout;
import com.eclipsesource.tabris.android.internal.toolkit.view.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsWidgetTest {

  /**
   * Drawable state sets used to read the color a tint list gives for checked and unchecked
   * widgets.
   */
  private static final int[] CHECKED = {attr.state_enabled, attr.state_checked};
  private static final int[] UNCHECKED = {attr.state_enabled};

  @Test
  public void toggleButtonSwitchAndRadioButtonSelectAndTint() {
    // Colors are RGBA arrays, e.g. [255, 0, 0, 255] comes back as 0xFFFF0000.
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('t', 'tabris.ToggleButton', {parent: 'p', checked: true, text: 'T'});\n"
        + "  b.create('s', 'tabris.Switch', {parent: 'p', checked: true, thumbOnColor: [255, 0, 0, 255], trackOffColor: [0, 0, 255, 255]});\n"
        + "  b.create('r', 'tabris.RadioButton', {parent: 'p', tintColor: [0, 255, 0, 255], checkedTintColor: [255, 0, 0, 255]});\n"
        + "  ['t', 's', 'r'].forEach(function(id) { on(id, 'select'); });\n"
        + "}").get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    CompoundButton t = registry.getObject("t", CompoundButton.class);
    Switch s = registry.getObject("s", Switch.class);
    CompoundButton r = registry.getObject("r", CompoundButton.class);
    assertTrue(t.isChecked());
    assertEquals("T", t.getText().toString());
    assertTrue(s.isChecked());
    assertFalse(r.isChecked());
    // Switch thumb is red when checked and its track is blue when unchecked; the radio tint is red
    // when checked and green when unchecked.
    assertEquals(0xFFFF0000, s.getThumbTintList().getColorForState(CHECKED, 0));
    assertEquals(0xFF0000FF, s.getTrackTintList().getColorForState(UNCHECKED, 0));
    assertEquals(0xFFFF0000, CompoundButtonCompat.getButtonTintList(r).getColorForState(CHECKED, 0));
    assertEquals(0xFF00FF00, CompoundButtonCompat.getButtonTintList(r).getColorForState(UNCHECKED, 0));

    // Each click flips the state: t and s go from true to false, r from false to true, and each
    // select event carries the new value.
    t.performClick();
    s.performClick();
    r.performClick();
    assertEquals("[[\"t\",false],[\"s\",false],[\"r\",true]]",
        js(activity, "events.map(function(e) { return [e.id, e.properties.checked]; })"));

    // a state set by the app is not sent back, yet the listener stays for the next click
    TestApp.eval(activity, "events = []; ['t', 's', 'r'].forEach(function(id) { bridge.set(id, {checked: id != 'r'}); });"
        + " bridge.set('r', {tintColor: null, checkedTintColor: null})");
    // States set by the script raise no select events.
    assertEquals("[]", TestApp.events(activity));
    assertEquals("[true,true,false]", js(activity, "['t', 's', 'r'].map(function(id) { return bridge.get(id, 'checked'); })"));
    // Setting both tints to null removes the radio button's tint list.
    assertEquals(null, CompoundButtonCompat.getButtonTintList(r));
    r.performClick();
    assertEquals("[[\"r\",true]]", js(activity, "events.map(function(e) { return [e.id, e.properties.checked]; })"));
    // Nothing was logged, so no bridge call failed.
    assertEquals("[]", TestApp.console.toString());
  }

  @Test
  public void drawerOpensClosesAndBackClosesIt() {
    TabrisActivity activity = TestApp.start(UI
        + "  b.create('d', 'tabris.Drawer', {enabled: true});\n"
        + "  b.create('c', 'tabris.Composite', {parent: 'd', layoutData: {left: 0, top: 0, width: 10, height: 10}});\n"
        + "  on('d', 'open'); on('d', 'close');\n"
        + "}").get();
    // Opening is asked for through a call on the drawer object.
    TestApp.eval(activity, "bridge.call('d', 'open', {})");
    TabrisDrawerLayout layout = (TabrisDrawerLayout)activity.getRootLayout();
    Composite drawer = layout.getAppDrawer();
    // The composite's view sits inside the app drawer.
    assertEquals(drawer, activity.getWidgetToolkit().getObjectRegistry().getObject("c", View.class).getParent());
    settle(layout);
    assertTrue(layout.isDrawerOpen(drawer));
    assertEquals("[\"open\"]", js(activity, "events.map(function(e) { return e.name; })"));

    // With the drawer open, back closes it instead of finishing the activity.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    settle(layout);
    assertFalse(layout.isDrawerOpen(drawer));
    assertFalse(activity.isFinishing());
    TestApp.eval(activity, "bridge.call('d', 'open', {})");
    settle(layout);
    TestApp.eval(activity, "bridge.call('d', 'close', {})");
    settle(layout);
    // Every open and close, from calls or the back key, yields one event.
    assertEquals("[\"open\",\"close\",\"open\",\"close\"]", js(activity, "events.map(function(e) { return e.name; })"));

    // disabled (null counts as false), it stays closed
    TestApp.eval(activity, "bridge.set('d', {enabled: null}); bridge.call('d', 'open', {})");
    settle(layout);
    assertFalse(layout.isDrawerOpen(drawer));
    // The disabled drawer is locked closed, so the open call has no effect.
    assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, layout.getAppDrawerLockMode());
  }

  /** DrawerLayout slides its drawers in computeScroll, which only drawing calls. */
  private static void settle(TabrisDrawerLayout layout) {
    // 100 steps of 16 ms, about 1.6 seconds of clock time, each followed by computeScroll to move
    // the slide on.
    for (int i = 0; i < 100; i++) {
      TestApp.idleFor(16);
      layout.computeScroll();
    }
    TestApp.idle();
  }
}
