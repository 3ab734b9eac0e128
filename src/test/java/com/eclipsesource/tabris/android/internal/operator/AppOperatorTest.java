/*
 * Exercises the app object of the JS bridge end to end. It covers properties and lifecycle events,
 * back key handling, launching URLs, reload and close results, and installing patches from a mock
 * HTTP server. It also covers font registration and trusted and pinned TLS certificates for HTTP
 * loads. Each case starts a fresh TabrisActivity through TestApp with a script built from APP,
 * which creates 'app' and logs every patchInstall event as JSON. The install helper waits for that
 * line and checks whether it reports success or error, and the zip helper builds patch archives in
 * memory.
 */
package com.eclipsesource.tabris.android.internal.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.CertificatePinner;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class AppOperatorTest {

  /**
   * The script is left open so each test can append its own statements and the closing brace.
   */
  private static final String APP = "function main(b) {\n"
      + "  b.create('app', 'tabris.App', {});\n"
      + "  on('app', 'patchInstall', function(e) { console.log(JSON.stringify(e)); });\n";

  @Test
  public void appReportsItsInfoAndLifecycle() {
    // Gives the package a signature made of the two bytes 1 and 2, so the 'signatures' property
    // can be compared with the SHA-1 hex of those bytes.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .getInternalMutablePackageInfo("com.eclipsesource.eclipsecon").signatures = new Signature[] {new Signature("0102")};
    ActivityController<TabrisActivity> controller = TestApp.start(APP
        + "  ['foreground', 'resume', 'pause', 'background', 'terminate'].forEach(function(e) {\n"
        + "    on('app', e, function() { console.log(e); });\n"
        + "  });\n"
        + "  console.log(['version', 'versionId', 'appId', 'resourceBaseUrl', 'signatures']\n"
        + "    .map(function(p) { return b.get('app', p); }).join());\n"
        + "}");

    // Walking the controller through pause, stop and destroy yields the pause, background and
    // terminate events, which follow the foreground and resume events from start.
    controller.pause().stop().destroy();

    // The resource base URL points at the www folder in the app's assets.
    assertEquals(Arrays.asList("LOG 2.0.1,26183994,com.eclipsesource.eclipsecon,file:///android_asset/www,"
        + ByteString.of((byte) 1, (byte) 2).sha1().hex(),
        "LOG foreground", "LOG resume", "LOG pause", "LOG background", "LOG terminate"), TestApp.console);
  }

  @Test
  public void backNavigationListenerDecidesWhetherBackKeyIsConsumed() {
    TabrisActivity activity = TestApp.start(APP
        + "  consume = true;\n"
        + "  on('app', 'backNavigation', function() { return consume; });\n"
        + "}").get();

    // While the listener returns true, the back key is consumed and the activity keeps running.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertFalse(activity.isFinishing());
    // The string 'yes' does not count as consuming the key, so the next back press finishes the
    // activity with the restart result code.
    TestApp.eval(activity, "consume = 'yes'");
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

    assertTrue(activity.isFinishing());
    assertEquals(TabrisActivity.RESULT_CODE_RESTART, shadowOf(activity).getResultCode());
  }

  @Test
  public void launchOpensUrlWhenSomethingHandlesItAndReloadAndCloseFinish() {
    TabrisActivity activity = TestApp.start(APP + "}").get();
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:1,2"));
    String launch = "bridge.call('app', 'launch', {url: 'geo:1,2', onSuccess: function() { console.log('ok'); },"
        + " onError: function(e) { console.log(e); }})";

    // On the first launch no activity can handle the geo intent, so onError gets "No receiver
    // found"; once a ResolveInfo is registered for that intent, the second call starts it and
    // onSuccess runs.
    TestApp.eval(activity, launch);
    // idle lets callbacks posted to the main looper reach JS before the next step.
    TestApp.idle();
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
    TestApp.eval(activity, launch);
    TestApp.idle();

    assertEquals(Arrays.asList("LOG No receiver found", "LOG ok"), TestApp.console);
    assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(activity.getRootLayout(), 0);
    TestApp.eval(activity, "bridge.call('app', 'hideKeyboard', {})");
    assertFalse(shadowOf(imm).isSoftInputVisible());
    // reload finishes the activity with the restart result code and passes the resource base URL
    // as the "url" extra.
    TestApp.eval(activity, "bridge.call('app', 'reload', {})");
    assertEquals(TabrisActivity.RESULT_CODE_RESTART, shadowOf(activity).getResultCode());
    assertEquals("file:///android_asset/www", shadowOf(activity).getResultIntent().getStringExtra("url"));
    // A close called inside main already finishes the newly started activity with the close result
    // code.
    activity = TestApp.start(APP + "  b.call('app', 'close', {});\n}").get();
    assertTrue(activity.isFinishing());
    assertEquals(TabrisActivity.RESULT_CODE_CLOSE, shadowOf(activity).getResultCode());
  }

  @Test
  public void installedPatchServesAppFilesUntilTheAppVersionChanges() throws Exception {
    MockWebServer server = new MockWebServer();
    // The first response is a patch zip holding a package.json that names a main file, plus an
    // a.txt; the second response is a 404 for the next install.
    server.enqueue(new MockResponse().setBody(zip("package.json", "{\"main\": \"p.js\"}", "a.txt", "patched")));
    server.enqueue(new MockResponse().setResponseCode(404));
    String main = APP + "  console.log(b.load('a.txt'));\n}";
    TabrisActivity activity = TestApp.start(main).get();

    install(activity, server.url("/p.zip").toString(), "success");
    install(activity, server.url("/gone.zip").toString(), "error");

    // Index 0 is the load of a.txt before any patch, so the success event is at index 1 and
    // carries the package.json text.
    assertEquals("LOG {\"success\":\"{\\\"main\\\": \\\"p.js\\\"}\"}", TestApp.console.get(1));
    assertTrue(TestApp.console.get(2).contains("HTTP status 404"));
    // On restart, a.txt is read from the installed patch instead of the assets.
    TestApp.start(main);
    assertEquals("LOG patched", TestApp.console.get(0));
    File patchDir = PatchManager.getPatchDir(activity);
    // Writing a version that no longer matches the app into the patch's .version file makes the
    // next start ignore the patch: a.txt loads as undefined and the patch directory is deleted.
    Files.write(new File(patchDir, ".version").toPath(), "1/1.0".getBytes());
    TestApp.start(main);
    assertEquals("LOG undefined", TestApp.console.get(0));
    assertFalse(patchDir.exists());
    server.shutdown();
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void registeredFontShowsInToggleButtonTexts() throws Exception {
    TabrisActivity activity = TestApp.start(APP + "}").get();
    // The font is copied into the app's files dir so that a file URI can point at it.
    File font = new File(activity.getFilesDir(), "mono.ttf");
    Files.copy(getClass().getClassLoader().getResourceAsStream("fonts/CutiveMono.ttf"), font.toPath());

    // mono is registered from a URI with the fragment '#x' appended; the second alias points at a
    // file that does not exist, which logs a warning and registers nothing.
    TestApp.eval(activity, "bridge.call('app', 'registerFont', {alias: 'mono', file: '" + Uri.fromFile(font) + "#x'});"
        + "bridge.call('app', 'registerFont', {alias: 'none', file: 'file:///nothing.ttf'});"
        + "bridge.create('mono', 'tabris.ToggleButton', {text: 'iiii', font: {family: ['mono'], size: 20}});"
        + "bridge.create('none', 'tabris.ToggleButton', {text: 'iiii', font: {family: ['none'], size: 20, weight: 'bold', style: 'italic'}})");

    assertNull(activity.getWidgetToolkit().getTypefaceRegistry().get("none"));
    assertTrue(TestApp.console.toString(), TestApp.console.get(0).startsWith("WARN Could not process 'call' for method 'registerFont"));
    ToggleButton mono = activity.getObject("mono", ToggleButton.class);
    ToggleButton none = activity.getObject("none", ToggleButton.class);
    assertEquals(activity.getWidgetToolkit().getTypefaceRegistry().get("mono"), mono.getTypeface());
    assertEquals(20f, mono.getTextSize(), 0);
    // The unregistered family falls back to another typeface but still keeps the requested bold
    // italic style.
    assertEquals(Typeface.BOLD_ITALIC, none.getTypeface().getStyle());
    // The registered font measures 'iiii' differently from a plain ToggleButton's font, by more
    // than a tolerance of 1, which shows the font was really applied.
    assertNotEquals(mono.getPaint().measureText("iiii"), new ToggleButton(activity).getPaint().measureText("iiii"), 1);
  }

  @Test
  public void trustedAndPinnedCertificatesReachTheHttpClients() throws Exception {
    // A self-signed certificate for localhost lets the mock server serve HTTPS, which fails for
    // the app until the app is told to trust it.
    HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    MockWebServer server = new MockWebServer();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
    // The dispatcher returns the test font for .ttf paths and a small zip for everything else, so
    // one base URL serves font, load and patch requests.
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        try {
          return new MockResponse().setBody(request.getPath().endsWith(".ttf")
              ? new Buffer().readFrom(getClass().getClassLoader().getResourceAsStream("fonts/CutiveMono.ttf")) : zip("a.txt", "a"));
        } catch (java.io.IOException exception) {
          throw new RuntimeException(exception);
        }
      }
    });
    server.start();
    String url = "https://localhost:" + server.getPort() + "/p.zip";
    // loads registers a font from the server and returns, as a string, whether a load returned
    // data.
    String loads = "bridge.call('app', 'registerFont', {alias: 'f', file: '" + url + ".ttf'});"
        + " String(bridge.load('" + url + "') != null);";
    TabrisActivity activity = TestApp.start(APP
        + "  var pem = '" + certificate.certificatePem().replace("\n", "\\n") + "';\n"
        + "  var bytes = new Uint8Array(pem.length);\n"
        + "  for (var i = 0; i < pem.length; i++) { bytes[i] = pem.charCodeAt(i); }\n"
        + "  cert = bytes.buffer;\n"
        + "}").get();

    // Before the certificate is trusted, the patch install over HTTPS ends in an error.
    install(activity, url, "error");
    TestApp.eval(activity, loads);
    // both settings in one set; resource loads take the app's current ones
    TestApp.eval(activity, "bridge.set('app', {trustedCertificates: [cert], pinnedCertificates: [{host: 'localhost', hash: 'sha256/"
        + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA='}]})");
    // With the certificate trusted but a pin that does not match it, installs fail with a pinning
    // failure, loads return nothing and the font is not registered.
    install(activity, url, "error");
    assertTrue(TestApp.console.toString(), TestApp.console.toString().contains("Certificate pinning failure"));
    assertEquals("false", TestApp.eval(activity, loads));
    assertNull(activity.getWidgetToolkit().getTypefaceRegistry().get("f"));
    // CertificatePinner.pin gives the certificate's real sha256 pin, so trust and pin now agree
    // and install, load and font registration all succeed.
    TestApp.eval(activity, "bridge.set('app', {trustedCertificates: [cert], pinnedCertificates: [{host: 'localhost', hash: '"
        + CertificatePinner.pin(certificate.certificate()) + "'}]})");
    install(activity, url, "success");

    assertEquals("true", TestApp.eval(activity, loads));
    assertNotNull(activity.getWidgetToolkit().getTypefaceRegistry().get("f"));
    server.shutdown();
  }

  /**
   * Records the console size first, calls installPatch, and waits until a new line appears; it
   * then checks that this line is the JSON event whose first key is the expected result.
   */
  private static void install(TabrisActivity activity, String url, String result) throws Exception {
    int count = TestApp.console.size();
    TestApp.eval(activity, "bridge.call('app', 'installPatch', {url: '" + url + "'})");
    assertTrue(TestApp.await(() -> TestApp.console.size() > count));
    assertTrue(TestApp.console.toString(), TestApp.console.get(count).startsWith("LOG {\"" + result));
  }

  /**
   * Takes entry names and text contents in turns, so the argument count must be even. It writes
   * each pair as a zip entry into an okio Buffer. Closing the stream in try-with-resources
   * finishes the archive before the buffer is returned.
   */
  private static Buffer zip(String... namesAndTexts) {
    Buffer buffer = new Buffer();
    try (ZipOutputStream zip = new ZipOutputStream(buffer.outputStream())) {
      for (int i = 0; i < namesAndTexts.length; i += 2) {
        zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
        zip.write(namesAndTexts[i + 1].getBytes());
      }
    } catch (java.io.IOException exception) {
      throw new RuntimeException(exception);
    }
    return buffer;
  }
}
