/*
 * Starts the app in developer mode and drives the developer console in the drawer: its log list,
 * toolbar menu, command line, URL bar and key handling. Helpers reach the drawer, the log adapter
 * and the shared preferences. They click toolbar items and then idle the main looper, so the
 * resulting work has run before assertions. The console stores pinning, restart-on-key and recent
 * URL settings in preferences, and leaves the activity with result code 3 when it restarts or
 * loads a URL. One test checks that without developer mode the console stays locked and empty.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.Preferences;
import com.eclipsesource.tabris.android.internal.nativeobject.drawer.TabrisDrawerLayout;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeveloperConsoleTest {

  private static final String LEVELS = "function main(b) {\n"
      + "  ['error', 'warn', 'info', 'log', 'debug'].forEach(function(l) { console.print(l, l + '!'); });\n"
      + "}";

  private static TabrisActivity start(String script) {
    // Adds devMode as an intent extra to the intent that hands over the script.
    return TestApp.start(TestApp.handOver(new Intent(Intent.ACTION_MAIN).putExtra("devMode", true), script)).get();
  }

  private static TabrisDrawerLayout drawer(TabrisActivity activity) {
    return activity.findViewById(R.id.tabris_drawer_layout);
  }

  private static DeveloperConsoleLogAdapter log(TabrisActivity activity) {
    return (DeveloperConsoleLogAdapter)((RecyclerView)activity.findViewById(R.id.developer_console_log)).getAdapter();
  }

  private static void click(TabrisActivity activity, int itemId) {
    Toolbar toolbar = activity.findViewById(R.id.developer_console_toolbar);
    // Runs the item's action as the menu would; the idle after it lets posted work, such as
    // dialogs or finishing, complete.
    toolbar.getMenu().performIdentifierAction(itemId, 0);
    TestApp.idle();
  }

  private static SharedPreferences preferences(TabrisActivity activity) {
    return Preferences.getPreferences(activity);
  }

  private static String messages(TabrisActivity activity) {
    StringBuilder result = new StringBuilder();
    // Reads through the adapter, so the result follows its current filter rather than only the
    // rows on screen.
    for (int i = 0; i < log(activity).getItemCount(); i++) {
      DeveloperConsoleView.LogEntry entry = log(activity).getEntry(i);
      result.append(entry.getLogLevel()).append(' ').append(entry.getMessage()).append('\n');
    }
    return result.toString();
  }

  @Test
  public void withoutDevModeConsoleStaysLockedAndGetsNoOutput() {
    TabrisActivity activity = TestApp.start(LEVELS).get();

    // Output still reaches the test's own console capture even though the developer log stays
    // empty.
    assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer(activity).getDeveloperConsoleLockMode());
    assertEquals(0, log(activity).getItemCount());
    assertTrue(TestApp.console.contains("ERROR error!"));
  }

  @Test
  public void logShowsEntriesWithLevelIconsAndColoursUpToItsLimit() {
    TabrisActivity activity = start(LEVELS);
    // The drawer has to be opened and laid out before the list has child views to check.
    drawer(activity).openDeveloperConsole(false);
    TestApp.idle();

    assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer(activity).getDeveloperConsoleLockMode());
    RecyclerView list = activity.findViewById(R.id.developer_console_log);
    // 0 means no icon: log and debug entries show none.
    int[] icons = {R.drawable.developer_console_error, R.drawable.developer_console_warning,
        R.drawable.developer_console_info, 0, 0};
    int primary = ThemeUtil.getColorValue(activity, android.R.attr.textColorPrimary);
    // Errors are red and debug entries are grey; the other levels use the theme's primary text
    // colour.
    int[] colours = {0xFFD32F2F, primary, primary, primary, 0xFF757575};
    String[] texts = {"error!", "warn!", "info!", "log!", "debug!"};
    assertEquals(5, list.getChildCount());
    for (int i = 0; i < 5; i++) {
      View item = list.getChildAt(i);
      TextView message = item.findViewById(R.id.developer_console_log_entry_message);
      ImageView icon = item.findViewById(R.id.developer_console_log_entry_icon);
      assertEquals(texts[i], message.getText().toString());
      assertEquals(texts[i], colours[i], message.getCurrentTextColor());
      if (icons[i] == 0) {
        assertNull(icon.getDrawable());
      } else {
        assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
      }
    }

    // Five entries plus 196 make 201, one over the 200 limit, so the oldest entry, error!, is
    // dropped and warn! moves to the front.
    TestApp.eval(activity, "for (var i = 0; i < 196; i++) console.log('n' + i)");

    assertEquals(200, log(activity).getItemCount());
    assertEquals("warn!", log(activity).getEntry(0).getMessage());
    assertEquals("n195", log(activity).getEntry(199).getMessage());
  }

  @Test
  public void menuFiltersClearsAndSharesLog() {
    TabrisActivity activity = start(LEVELS + "\nconsole.print('error', 'again');");

    click(activity, R.id.developer_console_action_filter_log);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The dialog starts on item 0, all levels; item 1 keeps only the errors.
    assertEquals(0, dialog.getListView().getCheckedItemPosition());
    shadowOf(dialog).clickOnItem(1);
    TestApp.idle();
    assertEquals("ERROR again\nERROR error!\n", messages(activity));

    click(activity, R.id.developer_console_action_share_log);
    // Sharing wraps an ACTION_SEND intent in a chooser; its text holds only the filtered messages,
    // without level prefixes.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("EclipseCon log", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("again\nerror!\n", send.getStringExtra(Intent.EXTRA_TEXT));

    click(activity, R.id.developer_console_action_filter_log);
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The dialog remembers the chosen filter; going back to item 0 shows all six entries again.
    assertEquals(1, dialog.getListView().getCheckedItemPosition());
    shadowOf(dialog).clickOnItem(0);
    TestApp.idle();
    assertEquals(6, log(activity).getItemCount());

    click(activity, R.id.developer_console_action_clear_log);
    assertEquals(0, log(activity).getItemCount());
  }

  @Test
  public void commandLineEvaluatesJavaScriptAndLogsInputAndResultOrError() {
    TabrisActivity activity = start("function main(b) {}");
    EditText command = activity.findViewById(R.id.developer_console_command_edit_text);

    // Input is logged trimmed, object results are logged as JSON, and a thrown error is logged as
    // uncaught with the failing call named. The field is emptied after each send.
    command.setText(" 1 + 2 ");
    command.onEditorAction(EditorInfo.IME_ACTION_SEND);
    command.setText("({a: [1]})");
    command.onEditorAction(EditorInfo.IME_ACTION_SEND);
    command.setText("nope()");
    command.onEditorAction(EditorInfo.IME_ACTION_SEND);

    String messages = messages(activity);
    assertTrue(messages, messages.startsWith("INPUT 1 + 2\nOUTPUT 3\nINPUT ({a: [1]})\nOUTPUT {\"a\":[1]}\n"
        + "INPUT nope()\nERROR Uncaught "));
    assertTrue(messages, messages.contains("nope"));
    assertEquals("", command.getText().toString());
  }

  @Test
  public void urlBarKeepsRecentUrlsAndRestartsWithTheLoadedOne() {
    // Recent URLs are stored URL-encoded and comma-separated, and come back decoded in the URL
    // bar's suggestions.
    Preferences.getPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
        .putString("tabris_android_recent_urls", "http%3A%2F%2Flocalhost%2Fa,http%3A%2F%2Flocalhost%2Fb").commit();
    TabrisActivity activity = start("function main(b) {}");
    DeveloperConsoleUrlEditText url = activity.findViewById(R.id.developer_console_url_edit_text);
    assertEquals(2, url.getAdapter().getCount());
    assertEquals("http://localhost/b", url.getAdapter().getItem(1));

    url.setText(" localhost/b ");
    url.onEditorAction(EditorInfo.IME_ACTION_GO);

    assertTrue(activity.isFinishing());
    assertEquals(3, shadowOf(activity).getResultCode());
    assertEquals("http://localhost/b", shadowOf(activity).getResultIntent().getStringExtra("url"));
    // The loaded URL moves to the front without being duplicated, so the list still has two
    // entries.
    assertEquals("http%3A%2F%2Flocalhost%2Fb,http%3A%2F%2Flocalhost%2Fa",
        preferences(activity).getString("tabris_android_recent_urls", null));
  }

  @Test
  public void pinDocksConsoleAndIsKeptInPreferences() {
    TabrisActivity activity = start("function main(b) {}");
    TabrisDrawerLayout drawer = drawer(activity);
    DeveloperConsoleView console = drawer.getDeveloperConsole();

    click(activity, R.id.developer_console_action_pin);

    assertTrue(preferences(activity).getBoolean("tabris_android_pin_developer_console", false));
    assertEquals(Gravity.NO_GRAVITY, ((DrawerLayout.LayoutParams)console.getLayoutParams()).gravity);
    // Pinned, the console loses its drawer gravity and is docked across the full width of the
    // lower half.
    assertEquals(drawer.getHeight() / 2, console.getTop());
    assertEquals(drawer.getWidth(), console.getWidth());

    // A second start in the same test reads the stored flag, so the console comes up pinned with
    // the menu item checked.
    activity = start("function main(b) {}");
    console = drawer(activity).getDeveloperConsole();
    assertEquals(Gravity.NO_GRAVITY, ((DrawerLayout.LayoutParams)console.getLayoutParams()).gravity);
    Toolbar toolbar = activity.findViewById(R.id.developer_console_toolbar);
    assertTrue(toolbar.getMenu().findItem(R.id.developer_console_action_pin).isChecked());

    click(activity, R.id.developer_console_action_pin);

    assertFalse(preferences(activity).getBoolean("tabris_android_pin_developer_console", true));
    // Unpinned, it returns to an end-side drawer and is left open.
    assertEquals(Gravity.END, ((DrawerLayout.LayoutParams)console.getLayoutParams()).gravity);
    assertTrue(drawer(activity).isDrawerOpen(console));
  }

  @Test
  public void homeAndRestartFinishWithResultRestart() {
    TabrisActivity activity = start("function main(b) {}");
    click(activity, R.id.developer_console_action_home);
    assertTrue(activity.isFinishing());
    assertEquals(3, shadowOf(activity).getResultCode());
    // Home finishes with no result intent, while restart carries the bundled asset URL.
    assertNull(shadowOf(activity).getResultIntent());

    activity = start("function main(b) {}");
    click(activity, R.id.developer_console_action_restart);
    assertTrue(activity.isFinishing());
    assertEquals(3, shadowOf(activity).getResultCode());
    assertEquals("file:///android_asset/www", shadowOf(activity).getResultIntent().getStringExtra("url"));
  }

  @Test
  public void restartOnKeyToggleSwitchesTheRestartKey() {
    TabrisActivity activity = start("function main(b) {}");

    // The first click turns the key off, so two presses of R do nothing; the second click turns it
    // back on, and the same presses finish the activity.
    click(activity, R.id.developer_console_action_restart_on_key);
    pressR(activity);
    pressR(activity);

    assertFalse(activity.isFinishing());
    assertFalse(preferences(activity).getBoolean("tabris_android_restart_on_key", true));

    click(activity, R.id.developer_console_action_restart_on_key);
    pressR(activity);
    pressR(activity);

    assertTrue(activity.isFinishing());
    assertEquals(3, shadowOf(activity).getResultCode());
  }

  private static void pressR(TabrisActivity activity) {
    // Calls onKeyDown on the activity directly instead of dispatching through a view.
    activity.onKeyDown(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R));
  }
}
