/*
 * Covers bridge objects for services beyond widgets: timers, time dialogs, video playback,
 * printing, cookie stores and device info. Each case starts a JS app through TestApp and acts on
 * the native side through Robolectric shadows or the bridge. It then checks the console lines the
 * app logged. Printing needs a print service that Robolectric lacks, so installPrintService puts a
 * proxy-backed PrintManager on the activity that captures each document adapter for the test to
 * drive afterwards.
 */
package com.eclipsesource.tabris.android.internal.operator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.view.Surface;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

  @Test
  public void repeatingTimerRunsUntilCancelledAndStartRestartsTheCountdown() {
    // A repeating 100 ms timer whose run listener cancels it on the third run.
    TabrisActivity activity = TestApp.start("function main(b) {\n"
        + "  b.create('t', 'tabris.Timer', {delay: 100, repeat: true});\n"
        + "  runs = 0;\n"
        + "  on('t', 'run', function() { if (++runs === 3) { b.call('t', 'cancel', {}); } });\n"
        + "  b.call('t', 'start', {});\n"
        + "}").get();

    // 1000 ms would allow about ten runs, so a count of 3 shows that cancel stops the repetition.
    TestApp.idleFor(1000);
    assertEquals("3", TestApp.eval(activity, "String(runs)"));
    // Restarting after 60 ms resets the countdown: at 120 ms after the first start there is still
    // no run, so the 100 ms delay counts from the latest start.
    TestApp.eval(activity, "bridge.set('t', {repeat: false}); bridge.call('t', 'start', {})");
    TestApp.idleFor(60);
    TestApp.eval(activity, "bridge.call('t', 'start', {})");
    TestApp.idleFor(60);
    assertEquals("3", TestApp.eval(activity, "String(runs)"));
    // The restarted timer then runs once, giving 4, and not again because repeat is false.
    TestApp.idleFor(1000);
    assertEquals("4", TestApp.eval(activity, "String(runs)"));
    // Destroying the timer right after start drops the pending run.
    TestApp.eval(activity, "bridge.call('t', 'start', {}); bridge.destroy('t')");
    TestApp.idleFor(1000);
    assertEquals("4", TestApp.eval(activity, "String(runs)"));
  }

  @Test
  public void timeDialogSendsThePickedTimeOnItsDateAndClose() {
    // The dialog should open at hour 3 of this value; picking a time replaces only hour and minute
    // and keeps the rest, including the seconds.
    Calendar date = new GregorianCalendar(2020, 0, 2, 3, 4, 5);
    TabrisActivity activity = TestApp.start("function main(b) {\n"
        + "  b.create('d', 'tabris.TimeDialog', {date: " + date.getTimeInMillis() + "});\n"
        + "  on('d', 'select', function(e) { console.log(e.date); });\n"
        + "  on('d', 'close', function() { console.log('close'); });\n"
        + "  b.call('d', 'open', {});\n"
        + "  b.create('never', 'tabris.TimeDialog', {});\n"
        + "  b.call('never', 'close', {});\n"
        + "}").get();
    TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
    assertEquals(3, shadowOf(dialog).getHourOfDay());

    dialog.updateTime(14, 30);
    // Pressing OK sends select with the millis of the original date set to 14:30, followed by
    // close.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestApp.idle();
    TestApp.eval(activity, "bridge.call('d', 'open', {})");
    TestApp.idle();
    // Closing the reopened dialog from JS dismisses it and also sends close.
    TestApp.eval(activity, "bridge.call('d', 'close', {})");
    TestApp.idle();

    date.set(Calendar.HOUR_OF_DAY, 14);
    date.set(Calendar.MINUTE, 30);
    assertEquals(Arrays.asList("LOG " + date.getTimeInMillis(), "LOG close", "LOG close"), TestApp.console);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void videoReportsPlaybackAndPausesWithTheApp() {
    ActivityController<TabrisActivity> controller = TestApp.start("function main(b) {\n"
        + "  b.create('ui', 'tabris.Ui', {});\n"
        + "  b.create('v', 'tabris.Video', {parent: 'ui', url: 'movie.mp4', autoPlay: true, controlsVisible: true});\n"
        + "  on('v', 'stateChanged', function(e) { console.log(e.state + b.get('v', 'speed')); });\n"
        + "}");
    TabrisActivity activity = controller.get();
    VideoHolder holder = activity.getWidgetToolkit().getObjectRegistry().getObject("v", VideoHolder.class);
    ShadowVideoView video = shadowOf(holder.getVideo());
    // The relative url is resolved against the asset base of the app.
    assertEquals("file:///android_asset/www/movie.mp4", video.getVideoURIString());
    // autoPlay starts the video straight away.
    assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

    // Reporting the video as prepared gives the "ready" event with speed 0.
    video.getOnPreparedListener().onPrepared(null);
    video.setDuration(3000);
    TestApp.eval(activity, "bridge.call('v', 'play', {}); bridge.call('v', 'seek', {position: 1200})");
    // seek sets the position to 1200, and duration reports the 3000 ms set on the shadow.
    assertEquals("1200 3000 play", TestApp.eval(activity, "['position', 'duration', 'state'].map(function(p) {"
        + " return bridge.get('v', p); }).join(' ')"));
    // Pausing the activity while the video plays pauses it (pause0), and resuming plays it again
    // (play1).
    controller.pause().resume();
    TestApp.eval(activity, "bridge.call('v', 'pause', {})");
    // A video paused from JS stays paused across the activity pause and resume, so no events are
    // logged.
    controller.pause().resume();
    // A player error gives "fail", and clearing the url then gives "empty".
    video.getOnErrorListener().onError(null, 1, 0);
    TestApp.eval(activity, "bridge.set('v', {url: ''})");

    assertEquals(Arrays.asList("LOG ready0", "LOG play1", "LOG pause0", "LOG play1", "LOG pause0", "LOG fail0",
        "LOG empty0"), TestApp.console);
  }

  @Test
  public void printerPrintsPdfAndImagesAndReportsTheOutcome() throws Exception {
    TabrisActivity activity = TestApp.start("function main(b) {\n"
        + "  log = function(e) { console.log(e); };\n"
        + "  print = function(id, type, data) {\n"
        + "    b.create(id, 'tabris.Printer', {});\n"
        + "    b.call(id, 'print', {data: new Uint8Array(data).buffer, options: {contentType: type, jobName: 'doc'},\n"
        + "      onResult: log, onError: log});\n"
        + "  };\n"
        + "  print('p1', 'text/plain', []);\n"
        + "  print('p2', undefined, [37, 80, 68, 70]);\n"
        + "}").get();
    List<PrintDocumentAdapter> adapters = new ArrayList<>();
    installPrintService(activity, adapters, PrintJobInfo.STATE_COMPLETED);
    // A content type padded with spaces is still taken as PDF, and the job ends as completed.
    TestApp.eval(activity, "print('p3', ' application/pdf ', [37, 80, 68, 70])");
    installPrintService(activity, adapters, PrintJobInfo.STATE_FAILED);
    // With the service now failing jobs, the PNG job reports "Print job failed".
    TestApp.eval(activity, "print('p4', 'image/png', [1, 2, 3])");
    TestApp.idle();

    assertEquals(Arrays.asList("LOG Printing does not support contentType text/plain", "LOG Print job failed",
        "LOG completed", "LOG Print job failed"), TestApp.console);
    File file = new File(activity.getCacheDir(), "printed");
    // Makes invalid image bytes fail to decode, so the PNG adapter reports an error when it
    // writes.
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    List<String> results = new ArrayList<>();
    // The captured adapters belong to p3 and p4 in that order: p3 writes its PDF bytes into the
    // file, and p4 cannot decode its three bytes and names job "doc" in its error.
    for (PrintDocumentAdapter adapter : adapters) {
      adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
          | ParcelFileDescriptor.MODE_READ_WRITE), new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
              results.add("finished");
            }

            @Override
            public void onWriteFailed(CharSequence error) {
              results.add(error.toString());
            }
          });
    }
    TestApp.idle();
    assertEquals(Arrays.asList("finished", "Could not decode image doc"), results);
    assertArrayEquals("%PDF".getBytes(), Files.readAllBytes(file.toPath()));
    assertEquals("LOG Could not decode image doc", TestApp.console.get(4));
  }

  /** The print framework's service (absent in Robolectric), whose jobs end in the given state. */
  private static void installPrintService(TabrisActivity activity, List<PrintDocumentAdapter> adapters, int state) {
    // One PrintJobInfo is shared by every call, and each call sets its state, so later queries see
    // the chosen final state.
    PrintJobInfo info = new PrintJobInfo();
    info.setId(new PrintJobId());
    IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
        new Class<?>[] {IPrintManager.class}, (proxy, method, args) -> {
          info.setState(state);
          if (!method.getName().equals("print")) {
            return info;
          }
          adapters.add(ReflectionHelpers.getField(args[1], "mDocumentAdapter"));
          Bundle result = new Bundle();
          result.putParcelable(PrintManager.EXTRA_PRINT_JOB, info);
          result.putParcelable(PrintManager.EXTRA_PRINT_DIALOG_INTENT,
              PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
          return result;
        });
    ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).setSystemService(Context.PRINT_SERVICE,
        new PrintManager(activity, service, 0, 0));
  }

  @Test
  public void cookieStoresShareCookiesWithRequestsAndKeepThemAcrossRestarts() throws Exception {
    MockWebServer server = new MockWebServer();
    // The single response sets cookie b=2 on the request the test sends.
    server.enqueue(new MockResponse().addHeader("Set-Cookie", "b=2; Path=/"));
    server.start();
    String script = "function main(b) {\n"
        + "  url = '" + server.url("/") + "';\n"
        + "  b.create('s', 'tabris.HttpRequestCookieStore', {});\n"
        + "  b.create('w', 'tabris.WebViewCookieStore', {});\n"
        + "  cookies = function() {\n"
        + "    return b.call('s', 'getCookies', {url: url}).map(function(c) { return c.name + '=' + c.value; }).sort().join();\n"
        + "  };\n"
        + "  console.log(cookies());\n"
        + "}";
    TabrisActivity activity = TestApp.start(script).get();

    // The setCookie call without a cookie string adds nothing; the stores later show only a=1 and
    // b=2.
    TestApp.eval(activity, "bridge.call('s', 'setCookie', {url: url, cookie: 'a=1; Path=/'});"
        + "bridge.call('s', 'setCookie', {url: url});"
        + "bridge.create('r', 'tabris.HttpRequest', {}); bridge.call('r', 'send', {url: url})");
    // The cookie set through the store is sent along with the HTTP request.
    assertEquals("a=1", server.takeRequest().getHeader("Cookie"));
    // The response's Set-Cookie is stored asynchronously, so await polls until the store shows
    // both cookies.
    assertTrue(TestApp.await(() -> TestApp.eval(activity, "cookies()").equals("a=1,b=2")));
    TestApp.eval(activity, "bridge.call('w', 'setCookie', {url: url, cookie: 'c=3'})");
    // The web view store returns its cookies as a plain string and holds only c=3, not the cookies
    // of the HTTP request store.
    assertEquals("c=3", TestApp.eval(activity, "bridge.call('w', 'getCookies', {url: url})"));
    // After a restart, main logs a=1,b=2, so the HTTP cookies were kept; the console then holds
    // only that new line.
    TestApp.start(script);

    assertEquals(Arrays.asList("LOG a=1,b=2"), TestApp.console);
    server.shutdown();
  }

  @Test
  public void deviceReportsItsPropertiesAndOrientationChanges() {
    ActivityController<TabrisActivity> controller = TestApp.start("function main(b) {\n"
        + "  b.create('dev', 'tabris.Device', {});\n"
        + "  on('dev', 'orientationChanged', function(e) { console.log(e.orientation); });\n"
        + "  console.log(['model', 'vendor', 'platform', 'version', 'language', 'scaleFactor', 'screenWidth',\n"
        + "    'screenHeight', 'orientation'].map(function(p) { return b.get('dev', p); }).join());\n"
        + "}");

    // Rotating the display and sending a landscape configuration produces a single
    // orientationChanged event.
    shadowOf(controller.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
    Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(landscape);

    // In Robolectric's default setup the scale factor is 1, the screen is 320 by 470 and the
    // language is en-US.
    assertEquals(Arrays.asList("LOG " + Build.MODEL + "," + Build.MANUFACTURER + ",Android," + Build.VERSION.SDK_INT + ",en-US,1,320,470,"
        + "portrait-primary", "LOG landscape-primary"), TestApp.console);
  }
}
