/*
 * Drives a tab folder that a JS app fills with three tabs, two of them with images. The tests
 * check that the TabLayout strip at child index 0 mirrors the tabs. They check that selection
 * changes from the bridge and from a tap on the strip stay in sync. They also check that only taps
 * produce select events for JS. The second case covers the swap to a tab's selected image and
 * shows that invalid selection ids leave the selection unchanged.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabFolderTest {

  /**
   * An image in the bridge's array form, a URI followed by two null entries; the android-drawable
   * scheme names a drawable of the app.
   */
  private static final String PIN = "['android-drawable://ic_pin_gray_24dp', null, null]";
  private static final String FOLDER = "function main(b) {\n"
      + "  b.create('ui', 'tabris.Ui', {});\n"
      + "  b.create('c', 'tabris.Composite', {parent: 'ui'});\n"
      + "  b.create('f', 'tabris.TabFolder', {parent: 'c', layoutData: {left: 0, top: 0, width: 300, height: 400}});\n"
      + "  b.create('t1', 'tabris.Tab', {parent: 'f', title: 'A', image: " + PIN + "});\n"
      + "  b.create('t2', 'tabris.Tab', {parent: 'f', title: 'B', image: " + PIN + ","
      + " selectedImage: ['android-drawable://ic_unpin_gray_24dp', null, null]});\n"
      + "  b.create('t3', 'tabris.Tab', {parent: 'f', title: 'C'});\n"
      + "  on('f', 'select');\n"
      + "}";

  @Test
  public void jsAppShowsTabsInFolderSelectsAndRemovesThem() {
    TabrisActivity activity = TestApp.start(FOLDER).get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    TabFolder folder = registry.getObject("f", TabFolder.class);
    Tab t1 = registry.getObject("t1", Tab.class);
    Tab t2 = registry.getObject("t2", Tab.class);
    TabLayout strip = (TabLayout)folder.getChildAt(0);
    assertEquals(3, strip.getTabCount());
    assertEquals("A", strip.getTabAt(0).getText());
    assertNotNull(strip.getTabAt(0).getIcon());
    // The first tab added becomes the selection without any set call.
    assertEquals(t1, folder.getSelection());
    // Only the selected tab is laid out at the folder's full 300 width; an unselected tab stays at
    // width 0.
    assertEquals(300, t1.getWidth());
    assertEquals(0, t2.getWidth());

    // Hiding t3 takes it out of the strip, so the tab count drops from 3 to 2.
    TestApp.eval(activity, "bridge.set('f', {selection: 't2'}); bridge.set('t3', {visible: false});"
        + " console.log(bridge.get('f', 'selection'));");
    // idle runs the main looper so that posted layout and strip updates take effect before the
    // checks.
    TestApp.idle();
    assertEquals(t2, folder.getSelection());
    assertTrue(TestApp.console.contains("LOG t2"));
    assertEquals(2, strip.getTabCount());
    assertEquals(300, t2.getWidth());
    // A selection set from JS sends no select event back, so the event list stays empty.
    assertEquals("[]", TestApp.events(activity));

    strip.getTabAt(0).select();
    assertEquals(t1, folder.getSelection());
    // A tap on the strip does notify JS, naming the newly selected tab by its id.
    assertEquals("[{\"id\":\"f\",\"name\":\"select\",\"properties\":{\"selection\":\"t1\"}}]", TestApp.events(activity));

    // Destroying the first tab detaches its view and moves B to index 0; the selection stays on t2
    // because t1 was not selected.
    TestApp.eval(activity, "bridge.destroy('t1');");
    TestApp.idle();
    assertNull(registry.getObject("t1"));
    assertNull(t1.getParent());
    assertEquals(1, strip.getTabCount());
    assertEquals("B", strip.getTabAt(0).getText());
    assertEquals(t2, folder.getSelection());
  }

  @Test
  public void selectedImageShowsOnlyWhileSelectedAndStraySelectionsAreIgnored() {
    TabrisActivity activity = TestApp.start(FOLDER).get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    TabFolder folder = registry.getObject("f", TabFolder.class);
    Tab t2 = registry.getObject("t2", Tab.class);
    TabLayout strip = (TabLayout)folder.getChildAt(0);
    // While t2 is unselected, its strip entry shows its normal image.
    assertEquals(t2.getIcon(), strip.getTabAt(1).getIcon());

    TestApp.eval(activity, "bridge.set('f', {selection: 't2'});");
    // Once t2 is selected, the strip shows its selectedImage instead.
    assertEquals(t2.getSelectedIcon(), strip.getTabAt(1).getIcon());
    // an unknown id, a view that is no tab and a tab of another folder leave the selection
    TestApp.eval(activity, "bridge.create('g', 'tabris.TabFolder', {parent: 'c'});"
        + " bridge.create('o', 'tabris.Tab', {parent: 'g'});"
        + " bridge.set('f', {selection: 'x'}); bridge.set('f', {selection: 'c'}); bridge.set('f', {selection: 'o'});");
    assertEquals(t2, folder.getSelection());

    // removing a tab that is not selected keeps the selection; null clears an icon
    TestApp.eval(activity, "bridge.destroy('t1'); bridge.set('t2', {selectedImage: null});");
    assertEquals(t2, folder.getSelection());
    assertNull(t2.getSelectedIcon());
    assertEquals(t2.getIcon(), strip.getTabAt(0).getIcon());
    assertEquals("[]", TestApp.events(activity));
    // No WARN line means the invalid selections were dropped silently, not reported as failed
    // operations.
    assertFalse(TestApp.console.toString(), TestApp.console.toString().contains("WARN"));
  }
}
