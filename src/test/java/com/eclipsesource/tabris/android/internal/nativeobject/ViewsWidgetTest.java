package com.eclipsesource.tabris.android.internal.nativeobject;

import static com.eclipsesource.tabris.android.ViewsTest.UI;
import static com.eclipsesource.tabris.android.ViewsTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.R.attr;
import android.support.v4.widget.CompoundButtonCompat;
import android.widget.CompoundButton;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsWidgetTest {

  private static final int[] CHECKED = {attr.state_enabled, attr.state_checked};
  private static final int[] UNCHECKED = {attr.state_enabled};

  @Test
  public void toggleButtonSwitchAndRadioButtonSelectAndTint() {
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
    assertTrue(s.isChecked());
    assertFalse(r.isChecked());
    assertEquals(0xFFFF0000, s.getThumbTintList().getColorForState(CHECKED, 0));
    assertEquals(0xFF0000FF, s.getTrackTintList().getColorForState(UNCHECKED, 0));
    assertEquals(0xFFFF0000, CompoundButtonCompat.getButtonTintList(r).getColorForState(CHECKED, 0));
    assertEquals(0xFF00FF00, CompoundButtonCompat.getButtonTintList(r).getColorForState(UNCHECKED, 0));

    t.performClick();
    s.performClick();
    r.performClick();
    assertEquals("[[\"t\",false],[\"s\",false],[\"r\",true]]",
        js(activity, "events.map(function(e) { return [e.id, e.properties.checked]; })"));
    System.out.println(TestApp.console);
  }
}
