package com.eclipsesource.eclipsecon;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.debug.IDebugSupport;
import com.eclipsesource.tabris.android.debug.IDebuggable;
import com.eclipsesource.tabris.android.debug.NoOpDebugSupport;
import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;
import com.eclipsesource.tabris.js.launcher.utils.LauncherApp;
import com.eclipsesource.tabris.js.launcher.utils.loader.DownloadService;
import com.eclipsesource.v8.JavaVoidCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, the way Android would: the launcher activity with the bundled
 * app, or with -Durl=... the app at that URL, then the TabrisActivity it starts, with its result
 * going back to the launcher. The main looper runs for -Dmillis=... (default 3000) of the app's
 * clock, which follows the real time so that network replies arrive. The JS console output and
 * the events sent to JS are printed; with -Dpng=... the window is written as a PNG. With
 * -DdevMode=true the launcher hands devMode on to the app.
 * <p>
 * Not a test (its name does not end in Test): run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * <p>
 * Console and events are reached through the debugger hook of the runtime: the application
 * offers a debug support, which gets the console and the bridge of every booting TabrisActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.PrintingLauncherApp.class)
public class StartApp {

  /**
   * Real time slept between looper steps, so network replies have time to arrive.
   */
  private static final long STEP_MILLIS = 10;
  private static final String PRINT_EVENT_FUNCTION = "_startAppPrintEvent";
  /**
   * Wraps tabris._notify to print each event before passing it on; it does nothing when tabris is
   * not defined yet. String(...) turns undefined properties into "undefined", so the Java side
   * always gets a string.
   */
  private static final String HOOK_NOTIFY_SCRIPT = "(function() {\n"
      + "  if (typeof tabris === 'undefined') {\n"
      + "    return;\n"
      + "  }\n"
      + "  var notify = tabris._notify;\n"
      + "  tabris._notify = function(id, event, properties) {\n"
      + "    " + PRINT_EVENT_FUNCTION + "(id, event, String(JSON.stringify(properties)));\n"
      + "    return notify.apply(this, arguments);\n"
      + "  };\n"
      + "}());";

  /**
   * Static because the application creates the debug support; set while a TabrisActivity is
   * created and read right after.
   */
  private static V8JavaScriptBridge bootingBridge;

  public static class PrintingLauncherApp extends LauncherApp implements IDebuggable {

    @Override
    public void setDebugClient(TabrisActivity activity) {
    }

    @Override
    public IDebugSupport getDebugSupport(TabrisActivity activity) {
      // Each TabrisActivity gets its own debug support.
      return new PrintingDebugSupport();
    }

    @Override
    public void resetDebugClient(TabrisActivity activity) {
    }
  }

  private static class PrintingDebugSupport extends NoOpDebugSupport {

    @Override
    public void setJavaScriptBridge(V8JavaScriptBridge javaScriptBridge) {
      bootingBridge = javaScriptBridge;
    }

    @Override
    public void setConsole(Console console) {
      // Each line is prefixed with the lowercased name of its log level.
      console.addConsoleListener((logLevel, message) -> System.out.println("[console." + logLevel.name().toLowerCase() + "] " + message));
    }
  }

  private final List<ServiceController<DownloadService>> services = new ArrayList<>();
  private ActivityController<LauncherActivity> launcherController;
  private ActivityController<TabrisActivity> appController;
  private ShadowActivity.IntentForResult appRequest;
  private int serviceStartId;

  @Test
  public void start() throws Exception {
    // An empty url starts the bundled app.
    String url = System.getProperty("url", "");
    long millis = Long.parseLong(System.getProperty("millis", "3000"));
    String png = System.getProperty("png", "");

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
    if (url.isEmpty()) {
      intent.setAction(Intent.ACTION_MAIN);
    } else {
      intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
    }
    // Boolean.getBoolean is true only when the system property "devMode" is "true", ignoring case.
    intent.putExtra(TabrisActivity.EXTRA_DEV_MODE, Boolean.getBoolean("devMode"));
    // Strict SSL stays on unless the property is exactly "false".
    intent.putExtra(TabrisActivity.EXTRA_STRICT_SSL, !"false".equals(System.getProperty("strictSSL")));
    System.out.println("[start] " + (url.isEmpty() ? "bundled app" : url));
    // setup runs create, start, postCreate, resume and visible.
    launcherController = Robolectric.buildActivity(LauncherActivity.class, intent).setup();

    long passed = 0;
    long mark = System.nanoTime();
    // The loop also ends as soon as the launcher finishes.
    while (passed < millis && !launcherController.get().isFinishing()) {
      // Runs what is due now, so services and activities it asks for are queued before they are
      // started below.
      shadowOf(getMainLooper()).idle();
      startServices();
      startApp();
      finishApp();
      Thread.sleep(STEP_MILLIS);
      long now = System.nanoTime();
      // The step is the real milliseconds since the last step, e.g. a 10 ms sleep plus 3 ms of
      // work advances the looper clock by 13 ms.
      long step = (now - mark) / 1000000;
      mark = now;
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(step));
      // passed can end slightly above millis, by at most the last step.
      passed += step;
    }
    // Runs the tasks due at the final time before the screen is read.
    shadowOf(getMainLooper()).idle();

    // The app if it still runs, otherwise the launcher.
    Activity shown = appController != null ? appController.get() : launcherController.get();
    printLauncherTexts(shown);
    printDialog();
    if (!png.isEmpty()) {
      writePng(shown, png);
    }
    for (ServiceController<DownloadService> service : services) {
      service.destroy();
    }
  }

  /**
   * Plays the system's part for the download service: it runs on its own worker thread.
   */
  private void startServices() {
    // Robolectric does not run started services itself; each start request is taken from the
    // queue.
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    while (service != null) {
      // Each command gets a new start id, starting from 1.
      services.add(Robolectric.buildService(DownloadService.class, service).create().startCommand(0, ++serviceStartId));
      service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
  }

  private void startApp() {
    ShadowActivity.IntentForResult request = shadowOf(launcherController.get()).getNextStartedActivityForResult();
    // Only one TabrisActivity runs at a time.
    if (request != null && appController == null) {
      appRequest = request;
      JavaScriptApp javaScriptApp = request.intent.getParcelableExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP);
      System.out.println("[start] TabrisActivity with the app at " + javaScriptApp.getBaseUri());
      // The launcher is paused before the app is created, as Android does when an activity starts
      // on top.
      launcherController.pause();
      // Cleared so that after create it can only hold the bridge of this boot.
      bootingBridge = null;
      appController = Robolectric.buildActivity(TabrisActivity.class, request.intent).create();
      // Events are hooked after create, where the bridge is handed over, and only if the app did
      // not finish during create.
      if (bootingBridge != null && !appController.get().isFinishing()) {
        printEvents(bootingBridge);
      }
      appController.start().postCreate(null).resume().visible();
      // The launcher is stopped only once the app is visible.
      launcherController.stop();
    }
  }

  private void printEvents(V8JavaScriptBridge bridge) {
    // The Java callback must be registered as a global function before the hook script calls it.
    bridge.getRuntime().getV8().registerJavaMethod((JavaVoidCallback) (receiver, parameters) ->
        System.out.println("[event] " + parameters.getString(0) + " " + parameters.getString(1) + " " + parameters.getString(2)),
        PRINT_EVENT_FUNCTION);
    bridge.evaluateScript(HOOK_NOTIFY_SCRIPT, null);
  }

  /**
   * The result of a finished TabrisActivity goes back to the launcher, which comes to the front
   * again.
   */
  private void finishApp() {
    if (appController != null && appController.get().isFinishing()) {
      TabrisActivity app = appController.get();
      // The result is read before the app is paused and destroyed.
      int resultCode = shadowOf(app).getResultCode();
      Intent data = shadowOf(app).getResultIntent();
      System.out.println("[start] TabrisActivity finished with result " + resultCode
          + (data == null || data.getExtras() == null ? "" : " " + data.getExtras()));
      // The app is paused, the launcher gets the result and comes back, and only then is the app
      // stopped and destroyed, following Android's order.
      appController.pause();
      shadowOf(launcherController.get()).receiveResult(appRequest.intent, resultCode, data);
      launcherController.restart().resume();
      appController.stop().destroy();
      // Cleared so a later request can start a new app.
      appController = null;
    }
  }

  /**
   * The loading indicator counts as shown when it is not moved off the screen.
   */
  private void printLauncherTexts(Activity shown) {
    if (shown instanceof LauncherActivity) {
      if (shown.findViewById(R.id.launcher_loading_indicator).getTranslationY() == 0) {
        printText(shown, R.id.talu_loading_indicator_title, "loading indicator title");
        printText(shown, R.id.talu_loading_indicator_description, "loading indicator description");
      }
      printText(shown, R.id.launcher_message, "launcher message");
    }
  }

  /**
   * E.g. the dialog that tells of a JavaScript error.
   */
  private void printDialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      TextView message = dialog.findViewById(android.R.id.message);
      // Without a message view the dialog itself is printed.
      System.out.println("[dialog] " + (message == null ? dialog : message.getText()));
    }
  }

  private void printText(Activity activity, int id, String name) {
    TextView textView = activity.findViewById(id);
    // Empty texts are not printed.
    if (textView != null && textView.getText().length() > 0) {
      System.out.println("[screen] " + name + ": " + textView.getText());
    }
  }

  private void writePng(Activity activity, String png) throws Exception {
    View decor = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    try (OutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality of 100 is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("[start] window of " + activity.getClass().getSimpleName() + " written to " + png);
  }
}
