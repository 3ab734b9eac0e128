/*
 * Robolectric tests drive LauncherActivity end to end. A launch with ACTION_MAIN starts
 * TabrisActivity for a result with the app bundled in assets. A launch with ACTION_VIEW and an
 * http URL goes through DownloadService against a local HttpServer. The shared files map decides
 * what the server returns for each path, and requests records every hit, so tests change files
 * mid-test to alter the next download. The launcher only asks for the service, so
 * runDownloadService must follow each launch or restart, and TestApp.await then pumps the main
 * looper until the background work posts back.
 */
package com.eclipsesource.eclipsecon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.js.launcher.utils.LoadRequest;
import com.eclipsesource.tabris.js.launcher.utils.loader.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartLauncherTest {

  /**
   * Expected description for both failure kinds checked in assertErrorText: the 404 after files is
   * cleared, and the refused connection after the server stops.
   */
  private static final String NO_BOOT_JS = "Could not connect to server. No 'boot.js' found in 'node_modules/tabris/'.";

  /**
   * Keys are request paths such as "/app/app.js" and values are response bodies; a path with no
   * key is answered with 404 and no body.
   */
  private final Map<String, String> files = new HashMap<>();
  /**
   * Written from the server's handler thread and read from the test thread, hence a copy-on-write
   * list.
   */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private HttpServer server;

  @After
  public void stopServer() {
    // Stays null in tests that never call serveBundledApp.
    if (server != null) {
      server.stop(0);
    }
  }

  @Test
  public void bundledAppStartsFromAssetsShowsItsViewsAndItsBackKeyClosesTheLauncher() {
    // ACTION_MAIN with no data makes the launcher start TabrisActivity for a result with the
    // bundled app, which is popped on the next line.
    ActivityController<LauncherActivity> launcher = launch(new Intent(Intent.ACTION_MAIN));
    IntentForResult request = shadowOf(launcher.get()).getNextStartedActivityForResult();
    // The launcher's own intent is replayed into a real TabrisActivity, because Robolectric
    // records started activities but does not run them.
    TabrisActivity app = TestApp.start(request.intent).get();

    assertShowsBundledApp(app);
    app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // Results are not routed between activities automatically, so the app's result code and intent
    // after back are handed to the launcher by hand; the launcher finishing on that result is what
    // closes the launcher.
    shadowOf(launcher.get()).receiveResult(request.intent, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
    assertTrue(launcher.get().isFinishing());
  }

  @Test
  public void launcherShowsAnErrorResultAndStartsTheAppAgainOnRestart() {
    ActivityController<LauncherActivity> launcher = launch(new Intent(Intent.ACTION_MAIN));
    IntentForResult request = shadowOf(launcher.get()).getNextStartedActivityForResult();

    // An error result puts its RESULT_MESSAGE extra into launcher_message.
    shadowOf(launcher.get()).receiveResult(request.intent, TabrisActivity.RESULT_CODE_ERROR,
        new Intent().putExtra(TabrisActivity.RESULT_MESSAGE, "boom"));
    assertEquals("boom", text(launcher, R.id.launcher_message));

    // A restart result clears the message and starts the app again from the same asset base URI,
    // checked on the next started activity.
    shadowOf(launcher.get()).receiveResult(request.intent, TabrisActivity.RESULT_CODE_RESTART, null);
    assertEquals("", text(launcher, R.id.launcher_message));
    JavaScriptApp again = shadowOf(launcher.get()).getNextStartedActivityForResult().intent.getParcelableExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP);
    assertEquals("file:///android_asset/www", again.getBaseUri());
  }

  @Test
  public void appAtAUrlStartsThroughTheDownloadService() throws Exception {
    // The served files are the bundled assets, so the downloaded app must show the same widgets
    // and log as the bundled one.
    String url = serveBundledApp();
    ActivityController<LauncherActivity> launcher = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    runDownloadService();

    // The download finishes on another thread, so the test waits until the launcher has queued the
    // app's start.
    assertTrue(TestApp.await(() -> shadowOf(launcher.get()).peekNextStartedActivityForResult() != null));
    IntentForResult request = shadowOf(launcher.get()).getNextStartedActivityForResult();
    TabrisActivity app = TestApp.start(request.intent).get();

    assertShowsBundledApp(app);
    assertTrue(requests.toString(), requests.contains("/app/app.js"));
    // a restart runs the app's file as its server has it now
    files.put("/app/app.js", files.get("/app/app.js").replace("Hello from the app", "Hello again"));
    // A restart goes through a fresh download, so the changed app.js must be fetched rather than
    // reused.
    shadowOf(launcher.get()).receiveResult(request.intent, TabrisActivity.RESULT_CODE_RESTART, null);
    runDownloadService();
    assertTrue(TestApp.await(() -> shadowOf(launcher.get()).peekNextStartedActivityForResult() != null));
    TestApp.start(shadowOf(launcher.get()).getNextStartedActivityForResult().intent);
    // TestApp.start clears the console first, so "Hello again" can only come from the changed
    // file.
    assertTrue(TestApp.console.toString(), TestApp.console.contains("LOG Hello again"));
  }

  @Test
  public void downloadSendsTheRequestHeadersAndFailsWithTheIndicatorsErrorText() throws Exception {
    String url = serveBundledApp();
    // A one-element array lets the anonymous receiver hand the broadcast intent back to the test.
    Intent[] result = new Intent[1];
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            result[0] = intent;
          }
        }, new IntentFilter(DownloadService.ACTION_RESOURCE_LOADING));
    // Carries the X-Token header "t1" and one local resource root; both must come back on the
    // resulting JavaScriptApp.
    LoadRequest loadRequest = new LoadRequest(url, Collections.singletonMap("X-Token", "t1"),
        Collections.singletonList(Uri.parse("www")));
    // The service is started directly here, not by a launcher, so its result is observed through
    // the local broadcast.
    Robolectric.buildService(DownloadService.class, new Intent().putExtra(DownloadService.EXTRA_LOAD_REQUEST, loadRequest))
        .create().startCommand(0, 1);

    assertTrue(TestApp.await(() -> result[0] != null));
    JavaScriptApp app = result[0].getParcelableExtra(DownloadService.EXTRA_JAVA_SCRIPT_APP);
    assertEquals(url, app.getBaseUri());
    assertEquals(files.get("/app/node_modules/tabris/boot.js"), app.getFiles().get("boot.js"));
    assertEquals(loadRequest.getLocalResourceRootUris(), app.getLocalResourceRootUris());
    // The server only logs the token and User-Agent when X-Token arrives, so this entry proves
    // both headers were sent on the boot.js request.
    assertTrue(requests.toString(), requests.contains("/app/node_modules/tabris/boot.js t1 "
        + HttpUtil.getUserAgent(RuntimeEnvironment.getApplication())));

    // With files empty every path gets a 404; stopping the server next turns the same download
    // into a refused connection, and both must show the same indicator texts.
    files.clear();
    assertErrorText(url);
    server.stop(0);
    assertErrorText(url);
  }

  /**
   * Launches the launcher for url, runs the download it requests and waits for the loading
   * indicator's title to be filled before comparing both texts.
   */
  private void assertErrorText(String url) throws InterruptedException {
    ActivityController<LauncherActivity> launcher = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    runDownloadService();
    assertTrue(TestApp.await(() -> !text(launcher, R.id.talu_loading_indicator_title).isEmpty()));
    assertEquals("Connection failed", text(launcher, R.id.talu_loading_indicator_title));
    assertEquals(NO_BOOT_JS, text(launcher, R.id.talu_loading_indicator_description));
  }

  /**
   * "$button" and "$box" are ids the bundled app gives its widgets; the button must be visible and
   * laid out below the box.
   */
  private static void assertShowsBundledApp(TabrisActivity app) {
    Button button = app.getObject("$button", Button.class);
    assertEquals("Say hello", button.getText().toString());
    assertTrue(button.isShown() && button.getTop() > app.getObject("$box", android.view.View.class).getBottom());
    assertTrue(TestApp.console.toString(), TestApp.console.contains("LOG Hello from the app"));
  }

  private static ActivityController<LauncherActivity> launch(Intent intent) {
    // setup runs create, start and resume; the idle that follows runs the work those steps posted
    // to the main looper.
    ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
    TestApp.idle();
    return launcher;
  }

  /** Plays the system's part: the service started by the launcher runs on its worker thread. */
  private static void runDownloadService() {
    // Takes the next queued service intent, which is the one the launcher just started.
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
  }

  private static String text(ActivityController<LauncherActivity> launcher, int id) {
    // Only works for ids that resolve to a TextView in the launcher's layout.
    return ((TextView) launcher.get().findViewById(id)).getText().toString();
  }

  private String serveBundledApp() throws Exception {
    // Each asset under "www/" is served under "/app/", for example "app.js" at "/app/app.js".
    for (String file : new String[] {"package.json", "app.js", "node_modules/tabris/boot.js"}) {
      try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("www/" + file)) {
        files.put("/app/" + file, new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    // Port 0 lets the system pick a free port and backlog 0 takes the system default; the real
    // port is read back for the URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      String token = exchange.getRequestHeaders().getFirst("X-Token");
      // A record is the bare path, or "path token user-agent" when X-Token is present, for example
      // "/app/node_modules/tabris/boot.js t1 " followed by the agent.
      requests.add(path + (token == null ? "" : " " + token + " " + exchange.getRequestHeaders().getFirst("User-Agent")));
      String body = files.get(path);
      byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
      // Length -1 sends a 404 with no body; a 200 declares the exact byte length, so writing the
      // empty array on a 404 adds nothing.
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
  }
}
