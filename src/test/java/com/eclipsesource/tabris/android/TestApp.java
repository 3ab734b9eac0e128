package com.eclipsesource.tabris.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eclipsesource.eclipsecon.LauncherActivity;
import com.eclipsesource.tabris.android.debug.IDebugSupport;
import com.eclipsesource.tabris.android.debug.IDebuggable;
import com.eclipsesource.tabris.android.debug.NoOpDebugSupport;
import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.js.launcher.utils.LauncherApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher's application with the debugger hook that the runtime offers, so that tests see the
 * console of every booting TabrisActivity; and the start of a JS app the way the launcher hands it
 * over: a JavaScriptApp extra whose script defines the tabris global.
 */
public class TestApp extends LauncherApp implements IDebuggable {

  /**
   * The script's main(bridge) runs in tabris._start; every event that reaches JS is kept in
   * "events", and on(id, event, fn) listens to one, fn's result going back to the native side.
   */
  static final String PRELUDE = "var events = [], handlers = {}, bridge;\n"
      + "var tabris = {\n"
      + "  _start: function(nativeBridge) { bridge = nativeBridge; main(nativeBridge); },\n"
      + "  _notify: function(id, name, properties) {\n"
      + "    events.push({id: id, name: name, properties: properties});\n"
      + "    var handler = handlers[id + ':' + name];\n"
      + "    return handler ? handler(properties) : undefined;\n"
      + "  },\n"
      + "  trigger: function() {}\n"
      + "};\n"
      + "console.log = function(message) { console.print('log', String(message)); };\n"
      + "function on(id, name, handler) {\n"
      + "  handlers[id + ':' + name] = handler || function() {};\n"
      + "  bridge.listen(id, name, true);\n"
      + "}\n";

  /**
   * Static and cleared only by start, so it collects lines from the latest boot onward, from any
   * activity still running.
   */
  public static final List<String> console = new ArrayList<>();

  private static JavaScriptApp app(String script) {
    // Tests compare base URIs against this asset folder.
    JavaScriptApp app = new JavaScriptApp("file:///android_asset/www");
    // The whole app is one boot.js: the prelude followed by the script, which must define main.
    app.addFiles(Collections.singletonMap("boot.js", PRELUDE + script));
    return app;
  }

  public static Intent intent(String script) {
    return new Intent(RuntimeEnvironment.getApplication(), TabrisActivity.class)
        .putExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP, app(script));
  }

  /** The intent that the launcher, started with launcherIntent, hands to TabrisActivity, with the script as its app. */
  public static Intent handOver(Intent launcherIntent, String script) {
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup().get();
    // getNextStartedActivityForResult returns null if the launcher started nothing, and .intent
    // then throws. The extra replaces whatever app the launcher put in.
    return shadowOf(launcher).getNextStartedActivityForResult().intent
        .putExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP, app(script));
  }

  public static ActivityController<TabrisActivity> start(String script) {
    return start(intent(script));
  }

  public static ActivityController<TabrisActivity> start(Intent intent) {
    // Cleared before the boot so that output from earlier tests does not show.
    console.clear();
    ActivityController<TabrisActivity> controller = Robolectric.buildActivity(TabrisActivity.class, intent).setup();
    idle();
    return controller;
  }

  public static void idle() {
    // Runs what is queued on the main looper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static void idleFor(long millis) {
    // Advances the looper clock by millis, running the tasks that fall due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Lets background threads post back: idles, sleeps a little, until the condition holds or 5 s passed. */
  public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
    // A 5 s wall-clock deadline; the final check is returned so the caller can assert on it.
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      idle();
      // The sleep gives other threads time, and idleFor moves the looper clock so delayed posts
      // run too.
      Thread.sleep(10);
      idleFor(10);
    }
    return condition.getAsBoolean();
  }

  public static Object eval(TabrisActivity activity, String script) {
    return activity.getWidgetToolkit().getMessageSender().getJavaScriptBridge().evaluateScript(script, null);
  }

  /** The events that reached JS, as JSON. */
  public static String events(TabrisActivity activity) {
    // JSON.stringify yields a string here.
    return (String)eval(activity, "JSON.stringify(events)");
  }

  @Override
  public void setDebugClient(TabrisActivity activity) {
  }

  @Override
  public IDebugSupport getDebugSupport(TabrisActivity activity) {
    return new NoOpDebugSupport() {
      @Override
      public void setConsole(Console appConsole) {
        // Each line is kept as "level message"; the tests' "LOG ..." entries show the level's
        // upper-case form.
        appConsole.addConsoleListener((level, message) -> console.add(level + " " + message));
      }
    };
  }

  @Override
  public void resetDebugClient(TabrisActivity activity) {
  }
}
