/*
 * Runs small JavaScript apps in a Robolectric activity and checks the system UI visibility flags
 * that the status and navigation bar objects write on the window's decor view. The first test sets
 * both bars, mimics the system clearing the flags, and expects them back once the change is
 * dispatched. The second expects each bar to change only its own flags, and expects a flag the
 * system sets to stay once neither bar asks for any.
 */
package com.eclipsesource.tabris.android.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemBarTest {

  /**
   * Flags expected for status bar displayMode 'hide': stable layout drawn under the bar, the bar
   * hidden, and sticky immersive mode.
   */
  private static final int STATUS_HIDE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
  /**
   * Flags expected for navigation bar displayMode 'float': stable layout that extends under the
   * navigation bar without hiding it.
   */
  private static final int NAVIGATION_FLOAT = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

  @Test
  public void jsAppSetsSystemBarFlagsThatComeBackAfterTheSystemChangesThem() {
    TabrisActivity activity = TestApp.start("function main(b) {\n"
        + "  b.create('sb', 'tabris.StatusBar', {displayMode: 'hide'});\n"
        + "  b.create('nb', 'tabris.NavigationBar', {displayMode: 'float'});\n"
        + "  console.log(b.get('sb', 'displayMode'));\n"
        + "}").get();
    View decor = activity.getWindow().getDecorView();
    assertEquals(STATUS_HIDE | NAVIGATION_FLOAT, decor.getSystemUiVisibility());
    assertTrue(TestApp.console.contains("LOG hide"));

    // the user swipes the bars in: the system clears the flags and tells the listener
    decor.setSystemUiVisibility(0);
    // The dispatch reaches the visibility listener, which writes both bars' flags again.
    decor.dispatchSystemUiVisibilityChanged(0);
    assertEquals(STATUS_HIDE | NAVIGATION_FLOAT, decor.getSystemUiVisibility());
  }

  @Test
  public void eachBarReplacesOnlyItsOwnFlagsAndNoFlagsLeaveTheSystemsAlone() {
    TabrisActivity activity = TestApp.start("function main(b) {\n"
        + "  b.create('sb', 'tabris.StatusBar', {displayMode: 'hide'});\n"
        + "  b.create('nb', 'tabris.NavigationBar', {displayMode: 'hide'});\n"
        + "  b.set('sb', {displayMode: 'default'});\n"
        + "}").get();
    View decor = activity.getWindow().getDecorView();
    // Navigation 'hide' is the float flags plus hide and sticky immersive; no status flags remain
    // because 'sb' went back to 'default'.
    int navigationHide = NAVIGATION_FLOAT | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    assertEquals(navigationHide, decor.getSystemUiVisibility());

    TestApp.eval(activity, "bridge.set('nb', {displayMode: 'default'});");
    // With both bars on 'default', a low profile flag coming from the system is kept through the
    // dispatch.
    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
  }
}
