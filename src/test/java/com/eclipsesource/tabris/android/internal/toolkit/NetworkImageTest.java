/*
 * Serves a JavaScript app and an 8x8 PNG from a local mock HTTP server, then checks how image
 * properties of views and tabs are fetched, scaled and sized. start builds the app around the
 * server's base URL, so relative image paths resolve under /app/, and the dispatcher records each
 * requested path. Helpers wait until a view background or tab icon appears and report bitmap
 * sizes. Any path ending in missing.png gets a 404, which shows that a failed load leaves no
 * background.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.nativeobject.tab.Tab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class NetworkImageTest {

  private final MockWebServer server = new MockWebServer();
  /**
   * The dispatcher runs on the server's threads, so the list must accept appends there while the
   * test thread reads it.
   */
  private final List<String> paths = new CopyOnWriteArrayList<>();
  private TabrisActivity activity;

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /** The app comes from the server; it serves an 8x8 PNG at every path but missing.png. */
  private void start(String script) throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        paths.add(request.getPath());
        boolean missing = request.getPath().endsWith("missing.png");
        return missing ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(png.toByteArray()));
      }
    });
    // Port 0 lets the system choose a free port, which the URLs then read back through getPort.
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    JavaScriptApp app = new JavaScriptApp("http://127.0.0.1:" + server.getPort() + "/app/");
    // HOST and PNG are placeholders in the script, replaced by the server address and by the
    // Base64 of the same PNG for data URIs.
    script = script.replace("HOST", "127.0.0.1:" + server.getPort()).replace("PNG", Base64.getEncoder().encodeToString(png.toByteArray()));
    // Only the script files are taken from the test intent's app; the app that runs is the one
    // based on the server URL.
    app.addFiles(((JavaScriptApp)TestApp.intent(script).getParcelableExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP)).getFiles());
    activity = TestApp.start(TestApp.intent("").putExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP, app)).get();
  }

  private Drawable background(String id) throws InterruptedException {
    View view = activity.getWidgetToolkit().getObjectRegistry().getObject(id, View.class);
    // Images load asynchronously, so this polls until the background is set.
    TestApp.await(() -> view.getBackground() != null);
    return view.getBackground();
  }

  private Bitmap icon(String id) throws InterruptedException {
    Tab tab = (Tab)activity.getWidgetToolkit().getObjectRegistry().getObject(id);
    TestApp.await(() -> tab.getIcon() != null);
    return ((BitmapDrawable)tab.getIcon()).getBitmap();
  }

  private static String size(Drawable drawable) {
    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
    return bitmap.getWidth() + "x" + bitmap.getHeight();
  }

  @Test
  public void loadsHttpRelativeDataAndDrawableImagesScaledForViewsAndTabs() throws Exception {
    start("function main(b) {\n"
        + "  b.create('http', 'tabris.Composite', {backgroundImage: ['http://HOST/img.png', null, null, 2]});\n"
        + "  b.create('relative', 'tabris.Composite', {backgroundImage: ['img.png', null, null]});\n"
        + "  b.create('data', 'tabris.Composite', {backgroundImage: ['data:image/png;base64,PNG', null, null, 4]});\n"
        + "  b.create('drawable', 'tabris.Composite', {backgroundImage: ['android-drawable://ic_warning_gray_48dp', null, null]});\n"
        + "  b.create('tab', 'tabris.Tab', {image: ['img.png', null, null, 2]});\n"
        + "}");

    // backgrounds are resampled to one image pixel a screen pixel (density 1) and tiled
    BitmapDrawable http = (BitmapDrawable)background("http");
    // Scale 2 halves the 8x8 image to 4x4 at density 1, and the drawable keeps the absolute URL it
    // loaded.
    assertEquals("4x4 http://127.0.0.1:" + server.getPort() + "/img.png", size(http) + " " + ((TabrisBitmapDrawable)http).getUrl());
    assertEquals(Shader.TileMode.REPEAT, http.getTileModeX());
    // An unscaled relative image stays 8x8 and reports its URL as given, though the request went
    // to /app/img.png.
    assertEquals("8x8 img.png", size(background("relative")) + " " + ((TabrisBitmapDrawable)background("relative")).getUrl());
    // Scale 4 on the data URI gives 8 / 4 = 2 pixels a side, with no request to the server.
    assertEquals("2x2", size(background("data")));
    assertEquals(48, background("drawable").getIntrinsicWidth());
    // a tab's image keeps its pixels, marked with the density of its scale
    Bitmap icon = icon("tab");
    // Scale 2 shows as density 320, twice the default of 160, while the width stays 8.
    assertEquals("8 320", icon.getWidth() + " " + icon.getDensity());
    // The TreeSet sorts the paths and merges duplicates, since the relative background and the tab
    // both fetch /app/img.png.
    assertEquals("[/app/img.png, /img.png]", new TreeSet<>(paths).toString());
  }

  @Test
  public void resizesToGivenSizesReadsLocalFilesAndShowsNothingForMissingImages() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img.png");
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", file);
    start("function main(b) {\n"
        + "  b.create('sized', 'tabris.Tab', {image: ['img.png', 6, 3]});\n"
        + "  b.create('file', 'tabris.Composite', {backgroundImage: ['" + file + "', null, null]});\n"
        + "  b.create('sizedBackground', 'tabris.Composite', {backgroundImage: ['img.png', 4, 4]});\n"
        + "  b.create('missing', 'tabris.Composite', {backgroundImage: ['missing.png', null, null]});\n"
        + "  b.create('unknown', 'tabris.Composite', {backgroundImage: ['android-drawable://none', null, null]});\n"
        + "}");

    // A 6x3 size keeps the square shape, so the image fits as 3x3.
    assertEquals("3x3", icon("sized").getWidth() + "x" + icon("sized").getHeight());
    // An absolute file path is read from disk, which is why no request appears for it.
    assertEquals("8x8", size(background("file")));
    assertEquals("4x4", size(background("sizedBackground")));
    // the image provider's error drawable goes to no view
    long end = System.currentTimeMillis() + 1000;
    TestApp.await(() -> System.currentTimeMillis() > end);
    assertNull(activity.getWidgetToolkit().getObjectRegistry().getObject("missing", View.class).getBackground());
    assertNull(activity.getWidgetToolkit().getObjectRegistry().getObject("unknown", View.class).getBackground());
    assertEquals("[/app/img.png, /app/missing.png]", new TreeSet<>(paths).toString());
  }
}
