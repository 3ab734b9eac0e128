/*
 * Tests how TabrisActivity finishes and which result it leaves for the launcher: on an unconsumed
 * back key, on a failed boot and on a double R press in dev mode. A fourth test checks that
 * lifecycle callbacks reach both the toolkit's app state listeners and the JS app's events. Each
 * test starts activities through TestApp and reads results from Robolectric's shadow of the
 * activity.
 */
package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {

  /**
   * main creates no widgets, so nothing in the app can consume a key press.
   */
  private static final String EMPTY_APP = "function main(b) {}";

  @Test
  public void unconsumedBackFinishesWithRestartOrInStandaloneModeWithClose() {
    TabrisActivity app = TestApp.start(EMPTY_APP).get();
    // The standalone extra changes the back result from RESULT_CODE_RESTART to RESULT_CODE_CLOSE.
    TabrisActivity standalone = TestApp.start(TestApp.intent(EMPTY_APP).putExtra(TabrisActivity.EXTRA_STANDALONE_APP, true)).get();

    press(app, KeyEvent.KEYCODE_BACK);
    press(standalone, KeyEvent.KEYCODE_BACK);

    assertTrue(app.isFinishing());
    assertEquals(TabrisActivity.RESULT_CODE_RESTART, shadowOf(app).getResultCode());
    assertTrue(standalone.isFinishing());
    assertEquals(TabrisActivity.RESULT_CODE_CLOSE, shadowOf(standalone).getResultCode());
  }

  @Test
  public void bootFailureFinishesWithErrorAndItsMessage() {
    // No JavaScriptApp extra, so boot fails during create and the activity finishes with the null
    // check's message.
    Intent noApp = new Intent(RuntimeEnvironment.getApplication(), TabrisActivity.class);
    TabrisActivity app = Robolectric.buildActivity(TabrisActivity.class, noApp).create().get();

    assertTrue(app.isFinishing());
    assertEquals(TabrisActivity.RESULT_CODE_ERROR, shadowOf(app).getResultCode());
    assertEquals("The parameter of type JavaScriptApp must not be null.",
        shadowOf(app).getResultIntent().getStringExtra(TabrisActivity.RESULT_MESSAGE));
  }

  @Test
  public void rTwiceWithin300msRestartsWithTheBaseUrlOnlyInDebugMode() throws InterruptedException {
    TabrisActivity app = TestApp.start(EMPTY_APP).get();
    TabrisActivity debug = TestApp.start(TestApp.intent(EMPTY_APP).putExtra(TabrisActivity.EXTRA_DEV_MODE, true)).get();

    // Without EXTRA_DEV_MODE two quick R presses do nothing, checked below by app still running.
    press(app, KeyEvent.KEYCODE_R);
    press(app, KeyEvent.KEYCODE_R);
    press(debug, KeyEvent.KEYCODE_R);
    // Both the wall clock and the main looper's clock move 350 ms past the first press, beyond the
    // 300 ms window, so the next press starts a new pair.
    Thread.sleep(350);
    TestApp.idleFor(350);
    press(debug, KeyEvent.KEYCODE_R);
    assertFalse(app.isFinishing());
    assertFalse(debug.isFinishing());
    // This press follows the previous one within the window, so the dev-mode activity finishes
    // with a restart to its base URL.
    press(debug, KeyEvent.KEYCODE_R);

    assertTrue(debug.isFinishing());
    assertEquals(TabrisActivity.RESULT_CODE_RESTART, shadowOf(debug).getResultCode());
    assertEquals("file:///android_asset/www", shadowOf(debug).getResultIntent().getStringExtra(TabrisActivity.RESULT_EXTRA_URL));
  }

  @Test
  public void lifecycleReachesTheToolkitsAppStateListenersAndTheAppsEvents() {
    ActivityController<TabrisActivity> controller = TestApp.start("function main(b) {\n"
        + "  b.create('app', 'tabris.App', {});\n"
        + "  ['foreground', 'resume', 'pause', 'background', 'terminate'].forEach(function(e) {\n"
        + "    on('app', e, function() { console.log(e); });\n"
        + "  });\n"
        + "}");
    List<String> states = new ArrayList<>();
    // Each state is recorded by name, plus the intent's action when one is passed, as in
    // "NEW_INTENT again".
    controller.get().getWidgetToolkit().addAppStateListener((state, intent) -> states.add(state + (intent == null ? "" : " " + intent.getAction())));
    Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

    controller.newIntent(new Intent("again")).configurationChange(landscape);
    controller.get().onLowMemory();
    controller.pause().stop().destroy();

    assertEquals("[NEW_INTENT again, CONFIGURATION, LOW_MEMORY, PAUSE, STOP, DESTROY]", states.toString());
    // TestApp.start clears the console before setup, so "foreground" and "resume" come from
    // startup and the rest from pause, stop and destroy.
    assertEquals(Arrays.asList("LOG foreground", "LOG resume", "LOG pause", "LOG background", "LOG terminate"), TestApp.console);
  }

  private static void press(TabrisActivity activity, int keyCode) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
  }
}
