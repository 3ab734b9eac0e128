/*
 * Boots JavaScript apps in Robolectric activities to check module loading, the bridge between
 * script and native objects, and error reporting. Apps are launched either from script text
 * through TestApp or from files that files() writes into a temporary folder under a base URI.
 * Results are read from TestApp.console, the object registry, the back key handling, snackbars,
 * the error dialog and the developer console log. One test checks where paths are looked up: first
 * the app's patch data, then the asset roots, then the base URI.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.DeveloperConsoleLogAdapter;
import com.eclipsesource.tabris.js.launcher.utils.loader.AssetBootLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptRuntimeTest {

  /**
   * Gives each test fresh directories for app files, deleted after the test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void bootFileRunsTheMainModuleWhichRequiresJsAndJsonRelativeToTheBaseUri() throws IOException {
    // package.json names src/main.js as main; main requires '../lib/util' without extension
    // relative to its own folder, and './data.json', which is parsed as JSON.
    File base = files("package.json", "{\"main\": \"src/main.js\"}",
        "src/main.js", "console.log(require('../lib/util').answer + ' ' + require('./data.json').name);",
        "lib/util.js", "exports.answer = 42;",
        "src/data.json", "{\"name\": \"json\"}");
    JavaScriptApp app = new JavaScriptApp(Uri.fromFile(base).toString());
    // Boot files from the "www" asset directory are added to the app rooted at the temporary
    // folder.
    app.addFiles(new AssetBootLoader(RuntimeEnvironment.getApplication().getAssets(), "www").load());

    TestApp.start(new Intent(RuntimeEnvironment.getApplication(), TabrisActivity.class).putExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP, app));

    // A single line "LOG 42 json" shows both requires resolved.
    assertEquals(Collections.singletonList("LOG 42 json"), TestApp.console);
  }

  @Test
  public void pathsResolveInAppDataThenAssetRootsThenBaseUriAndOnlyScriptContentRuns() throws IOException {
    // Base URI content: util.js is a bare expression, page holds HTML, and plain holds script
    // without a file extension.
    File base = files("package.json", "{}", "lib/util.js", "({answer: 42})", "data.json", "{\"a\": [1, 2]}",
        "page", "<html></html>", "plain", "[1, 2]");
    Intent intent = TestApp.intent("function main(b) {}");
    JavaScriptApp app = new JavaScriptApp(Uri.fromFile(base).toString());
    // Copies the boot files from the app that TestApp builds, so the new app still boots with an
    // empty main.
    app.addFiles(((JavaScriptApp) intent.getParcelableExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP)).getFiles());
    app.setLocalResourceRootUris(Collections.singletonList(Uri.parse("www")));
    TabrisActivity activity = TestApp.start(intent.putExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP, app)).get();
    // Written after start into the patch directory, so the later load of app.js proves patch data
    // wins over assets and the base URI.
    write(new File(PatchManager.getPatchDir(activity), "app.js"), "'patched'");

    // run wraps loadAndExecute with optional prefix and postfix and turns a failed load into
    // 'loadError'.
    Object result = TestApp.eval(activity, "function run(path, prefix, postfix) {\n"
        + "  var result = bridge.loadAndExecute(path, prefix || '', postfix || '');\n"
        + "  return result.loadError ? 'loadError' : result.executeResult;\n"
        + "}\n"
        + "JSON.stringify([bridge.load('app.js'), /eclipsecon/.test(bridge.load('./lib/../package.json')),\n"
        + "  bridge.load('lib/util.js'), bridge.load('missing.js'), run('lib/util.js').answer,\n"
        + "  run('lib/util.js', '(function() { return ', '; })')().answer, run('data.json', '(', ')').a[1],\n"
        + "  run('missing.js'), run('page'), run('plain').length]);");

    // In order: patched app.js, the asset root's package.json through the normalised path, util.js
    // from the base URI, null for a missing file, 42 from the bare expression, 42 through the
    // function wrapper, 2 from JSON wrapped in parentheses, loadError for missing and for HTML,
    // and length 2 for plain.
    assertEquals("[\"'patched'\",true,\"({answer: 42})\",null,42,42,2,\"loadError\",\"loadError\",2]", result);
  }

  @Test
  public void bridgeReachesOperatorsAndHandlersAndListenerResultsComeBack() {
    TabrisActivity activity = TestApp.start("function main(b) {\n"
        + "  b.create('ui', 'tabris.Ui', {});\n"
        + "  b.create('c', 'tabris.Composite', {parent: 'ui'});\n"
        + "  b.create('button', 'tabris.Button', {parent: 'c', text: 'A'});\n"
        + "  b.create('toggle', 'tabris.ToggleButton', {parent: 'c'});\n"
        + "  b.create('encoder', 'tabris.TextEncoder', {});\n"
        + "  b.create('app', 'tabris.App', {});\n"
        + "  b.set('button', {text: 'B'});\n"
        + "  b.set('toggle', {checked: true});\n"
        + "  var encoded = b.call('encoder', 'encodeSync', {text: 'hi', encoding: 'utf-8'});\n"
        + "  console.log([b.get('button', 'text'), b.get('toggle', 'checked'), b.get('app', 'version'),\n"
        + "    new Uint8Array(encoded).length].join(' '));\n"
        + "  b.destroy('button');\n"
        + "  b.destroy('toggle');\n"
        + "  on('app', 'backNavigation', function() { return true; });\n"
        + "}").get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();

    // encodeSync of 'hi' in UTF-8 yields two bytes.
    assertEquals(Collections.singletonList("LOG B true 2.0.1 2"), TestApp.console);
    assertNull(registry.getEntryById("button"));
    assertNull(registry.getEntryById("toggle"));
    // Destroying both children removes their views from the composite too.
    assertEquals(0, registry.getObject("c", ViewGroup.class).getChildCount());

    back(activity);
    // The listener returns true, so the back key is consumed and the activity does not finish.
    assertFalse(activity.isFinishing());
    assertTrue(TestApp.events(activity).contains("backNavigation"));

    // Without a listener the back key falls through to the default and finishes the activity.
    TestApp.eval(activity, "bridge.listen('app', 'backNavigation', false);");
    back(activity);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void failingBridgeCallsBecomeWarnings() {
    // The three failures cover an unknown type, an unknown object and a method the App does not
    // handle; main keeps running after each.
    TestApp.start("function main(b) {\n"
        + "  b.create('x', 'no.Such', {});\n"
        + "  b.set('nothing', {text: 'B'});\n"
        + "  b.create('app', 'tabris.App', {});\n"
        + "  b.call('app', 'launch', {});\n"
        + "}");

    assertEquals(3, TestApp.console.size());
    // The third warning names the App, so its create succeeded after the two earlier failures.
    assertTrue(TestApp.console.get(0).startsWith("WARN Could not process 'create' with {} for type 'no.Such' ('x'). Cause: java.lang.IllegalStateException: Unknown type."));
    assertEquals("WARN Could not process 'set' with {text=B} on object ('nothing'). Cause: java.lang.IllegalStateException: Unknown object.", TestApp.console.get(1));
    assertTrue(TestApp.console.get(2).startsWith("WARN Could not process 'call' for method 'launch({})' on tabris.App ('app')."));
  }

  @Test
  public void consolePrintReachesListenersAndErrorsShowOneSnackbarAtATimeInDebugMode() {
    String script = "function main(b) {\n"
        + "  console.print('info', 'hi');\n"
        + "  console.print('error', 'first');\n"
        + "  console.print('error', 'second');\n"
        + "}";
    TabrisActivity release = TestApp.start(script).get();
    TabrisActivity debug = TestApp.start(TestApp.intent(script).putExtra(TabrisActivity.EXTRA_DEV_MODE, true)).get();

    // Every print reaches the console listener with its level in upper case, in debug and release
    // alike.
    assertEquals(Arrays.asList("INFO hi", "ERROR first", "ERROR second"), TestApp.console);
    assertEquals("[]", snackbars(release));
    // Only the first error shows while its snackbar is up; the second is not stacked.
    assertEquals("[first]", snackbars(debug));
    // After five seconds the first snackbar is gone, so the third error shows alone.
    TestApp.idleFor(5000);
    TestApp.eval(debug, "console.print('error', 'third');");
    TestApp.idle();
    assertEquals("[third]", snackbars(debug));
  }

  @Test
  public void jsErrorDuringBootShowsTheErrorDialogTitledFromTheActivityLabel() {
    TabrisActivity activity = TestApp.start("function main(b) { throw new Error('boom'); }").get();

    assertDialog("boom");
    // Outside dev mode the developer console log gets no entry.
    assertEquals(0, developerConsoleLog(activity).getItemCount());
  }

  @Test
  public void jsErrorInAListenerShowsTheDialogAndInDebugModeLogsToTheDeveloperConsole() {
    ActivityController<TabrisActivity> controller = TestApp.start(TestApp.intent("function main(b) {\n"
        + "  b.create('app', 'tabris.App', {});\n"
        + "  on('app', 'pause', function() { throw new Error('bad listener'); });\n"
        + "}").putExtra(TabrisActivity.EXTRA_DEV_MODE, true));

    // Pausing fires the app's 'pause' event, whose listener throws.
    controller.pause();

    assertDialog("bad listener");
    DeveloperConsoleLogAdapter log = developerConsoleLog(controller.get());
    // The error is the last entry of the developer console log.
    assertEquals(Console.LogLevel.ERROR, log.getEntry(log.getItemCount() - 1).getLogLevel());
    assertTrue(log.getEntry(log.getItemCount() - 1).getMessage().contains("bad listener"));
  }

  /**
   * Takes the latest alert dialog, which must be showing, carry the activity label as title, and
   * start with the fixed prefix; the message is also the failure text.
   */
  private static void assertDialog(String error) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    String message = shadowOf(dialog).getMessage().toString();
    assertTrue(dialog.isShowing());
    assertEquals("EclipseCon", shadowOf(dialog).getTitle().toString());
    assertTrue(message, message.startsWith("Could not execute JavaScript.\n\n") && message.contains(error));
  }

  private static DeveloperConsoleLogAdapter developerConsoleLog(TabrisActivity activity) {
    return (DeveloperConsoleLogAdapter) ((RecyclerView) activity.findViewById(R.id.developer_console_log)).getAdapter();
  }

  /**
   * Collects the texts of snackbars placed directly in the content view.
   */
  private static String snackbars(TabrisActivity activity) {
    List<String> texts = new ArrayList<>();
    ViewGroup content = activity.findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++) {
      View child = content.getChildAt(i);
      if (child instanceof Snackbar.SnackbarLayout) {
        texts.add(((TextView) child.findViewById(R.id.snackbar_text)).getText().toString());
      }
    }
    return texts.toString();
  }

  private static void back(TabrisActivity activity) {
    // Only the key-down event is sent.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  /**
   * Arguments alternate path and content; an odd count throws when the last content is read.
   */
  private File files(String... pathsAndContents) throws IOException {
    File dir = folder.newFolder();
    for (int i = 0; i < pathsAndContents.length; i += 2) {
      write(new File(dir, pathsAndContents[i]), pathsAndContents[i + 1]);
    }
    return dir;
  }

  private static void write(File file, String content) throws IOException {
    // Creates parent folders for nested paths such as src/main.js; Files.write replaces an
    // existing file.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
  }
}
