/*
 * Implements an in-app developer console as a ConstraintLayout holding a toolbar with a URL field
 * and menu actions, a log list capped at MAX_LOG_SIZE entries, and a command field that runs
 * JavaScript. Log entries come from the ConsoleListener callback, from typed commands and their
 * results, and from evaluation errors. Every path ends in addLogEntry, which also writes to the
 * activity's debug log and scrolls the list. Commands only run once setJavaScriptBridge has
 * supplied a bridge. The pin and restart-on-key settings are stored in shared preferences and
 * loaded into the menu when the toolbar is built.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.Preferences;
import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;
import com.eclipsesource.tabris.android.internal.javascript.V8Util;
import com.eclipsesource.tabris.android.internal.nativeobject.drawer.TabrisDrawerLayout;
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.v8.V8ScriptException;
import com.eclipsesource.v8.V8Value;

import java.util.Objects;

public class DeveloperConsoleView extends ConstraintLayout implements Console.ConsoleListener {

  /**
   * Passed to the log adapter as its size limit in setupLogView.
   */
  private static final int MAX_LOG_SIZE = 200;
  private V8JavaScriptBridge javaScriptBridge;
  private DeveloperConsoleLogAdapter adapter;
  private EditText consoleEditText;
  private RecyclerView logView;
  private Toolbar toolbar;

  public DeveloperConsoleView( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The console's child views exist only after this inflation, so the three setup calls must
    // follow it.
    LayoutInflater.from( getContext() ).inflate( R.layout.developer_console, this );
    setupToolbar();
    setupLogView();
    setupConsoleInput();
  }

  private void setupToolbar() {
    SharedPreferences preferences = Preferences.getPreferences( getContext() );
    toolbar = findViewById( R.id.developer_console_toolbar );
    final Menu menu = toolbar.getMenu();
    DeveloperConsoleUrlEditText editText = toolbar.findViewById( R.id.developer_console_url_edit_text );
    // Hides every menu item while the URL field has focus and shows them again when it loses
    // focus. The size is read each time focus changes, so items inflated after this listener is
    // added are covered too.
    editText.addOnFocusChangeListener( ( v, hasFocus ) -> {
      for( int i = 0; i < menu.size(); i++ ) {
        menu.getItem( i ).setVisible( !hasFocus );
      }
    } );
    // The menu must be inflated before initMenuFromPreferences runs at the end, because that
    // method looks items up by id.
    toolbar.inflateMenu( R.menu.developer_console_menu );
    // Returns true for every item, so clicks are consumed even when no id matches.
    toolbar.setOnMenuItemClickListener( item -> {
      int itemId = item.getItemId();
      if( itemId == R.id.developer_console_action_home ) {
        closeTabrisActivity( null );
      } else if( itemId == R.id.developer_console_action_restart ) {
        restartApp();
      } else if( itemId == R.id.developer_console_action_pin ) {
        // The new state is the inverse of the current check mark. It is saved, shown in the check
        // mark and icon, and applied by pin.
        boolean pin = !item.isChecked();
        preferences.edit().putBoolean( "tabris_android_pin_developer_console", pin ).apply();
        menu.findItem( R.id.developer_console_action_pin ).setChecked( pin )
          .setIcon( pin ? R.drawable.ic_unpin_gray_24dp : R.drawable.ic_pin_gray_24dp );
        pin( pin );
      } else if( itemId == R.id.developer_console_action_restart_on_key ) {
        boolean checked = !item.isChecked();
        preferences.edit().putBoolean( "tabris_android_restart_on_key", checked ).apply();
        menu.findItem( R.id.developer_console_action_restart_on_key ).setChecked( checked );
      } else if( itemId == R.id.developer_console_action_filter_log ) {
        filterLog();
      } else if( itemId == R.id.developer_console_action_clear_log ) {
        clearLog();
      } else if( itemId == R.id.developer_console_action_share_log ) {
        shareLog();
      }
      return true;
    } );
    initMenuFromPreferences( menu, preferences );
  }

  /**
   * Sends the base URI of the JavaScriptApp stored under "javaScriptApp" in the creating intent
   * back as "url". Home sends no data, and both use RESULT_CODE_RESTART.
   */
  private void restartApp() {
    JavaScriptApp javaScriptApp = getActivity().getIntentOfCreate().getParcelableExtra( "javaScriptApp" );
    Intent data = new Intent();
    data.putExtra( "url", javaScriptApp.getBaseUri() );
    closeTabrisActivity( data );
  }

  private void closeTabrisActivity( Intent data ) {
    TabrisActivity activity = getActivity();
    activity.setResult( TabrisActivity.RESULT_CODE_RESTART, data );
    activity.finish();
  }

  /**
   * Pinning closes the drawer's developer console, keeps this view visible and drops END gravity,
   * so DrawerLayout lays it out in place instead of as a drawer. It also refreshes the list on the
   * UI thread. Unpinning restores END gravity so the view acts as a drawer again, then opens it.
   * requestLayout applies the changed parameters.
   */
  public void pin( boolean pin ) {
    DrawerLayout.LayoutParams layoutParams = ( DrawerLayout.LayoutParams )getLayoutParams();
    TabrisDrawerLayout drawerLayout = getActivity().findViewById( R.id.tabris_drawer_layout );
    if( pin ) {
      drawerLayout.closeDeveloperConsole( false );
      setVisibility( VISIBLE );
      layoutParams.gravity = Gravity.NO_GRAVITY;
      getActivity().getWidgetToolkit().executeInUiThread( () -> adapter.notifyDataSetChanged() );
    } else {
      layoutParams.gravity = Gravity.END;
      drawerLayout.openDeveloperConsole( false );
    }
    drawerLayout.requestLayout();
  }

  /**
   * Defaults apply when nothing is stored: restart-on-key is on and pinning is off.
   */
  private void initMenuFromPreferences( Menu menu, SharedPreferences preferences ) {
    menu.findItem( R.id.developer_console_action_restart_on_key )
      .setChecked( preferences.getBoolean( "tabris_android_restart_on_key", true ) );
    boolean pin = preferences.getBoolean( "tabris_android_pin_developer_console", false );
    menu.findItem( R.id.developer_console_action_pin )
      .setChecked( pin )
      .setIcon( pin ? R.drawable.ic_unpin_gray_24dp : R.drawable.ic_pin_gray_24dp );
  }

  private String getSubject() {
    int activityLabelResId = ThemeUtil.getActivityLabelResId( getActivity() );
    // A label resource id of 0 means the activity has no label, so the generic subject is used.
    return activityLabelResId != 0
      ? getContext().getString( activityLabelResId ) + " log"
      : "Log";
  }

  /**
   * Writes one message per line in adapter order, and a null message is appended as "null".
   */
  private String getLogAsString() {
    StringBuilder stringBuilder = new StringBuilder();
    int count = adapter.getItemCount();
    for( int i = 0; i < count; i++ ) {
      LogEntry entry = adapter.getEntry( i );
      stringBuilder.append( entry.getMessage() );
      stringBuilder.append( '\n' );
    }
    return stringBuilder.toString();
  }

  private void clearLog() {
    adapter.clear();
  }

  /**
   * The labels must stay in step with the LogLevel declaration order. "All" (index 0) clears the
   * filter, and choice n maps to values()[n - 1], so "Warning" (which = 2) selects values()[1].
   */
  private void filterLog() {
    AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
    final CharSequence[] items = { "All", "Error", "Warning", "Info", "Log", "Debug" };
    builder.setSingleChoiceItems( items, getLogLevelFilterIndex(), ( dialog, which ) -> {
      if( which == 0 ) {
        adapter.setLogLevelFilter( null );
      } else {
        adapter.setLogLevelFilter( Console.LogLevel.values()[ which - 1 ] );
      }
      dialog.dismiss();
    } ).show();
  }

  /**
   * This is the inverse of the mapping in filterLog. A filter at enum position k gives k + 1, and
   * a null filter matches nothing and gives 0, which is "All".
   */
  private int getLogLevelFilterIndex() {
    Console.LogLevel logLevelFilter = adapter.getLogLevelFilter();
    Console.LogLevel[] logLevels = Console.LogLevel.values();
    for( int levelIndex = 0; levelIndex < logLevels.length; levelIndex++ ) {
      Console.LogLevel value = logLevels[ levelIndex ];
      if( value == logLevelFilter ) {
        return levelIndex + 1;
      }
    }
    return 0;
  }

  private void setupLogView() {
    adapter = new DeveloperConsoleLogAdapter( getContext(), MAX_LOG_SIZE );
    logView = findViewById( R.id.developer_console_log );
    logView.setAdapter( adapter );
    logView.setHasFixedSize( true );
    LinearLayoutManager layoutManager = new LinearLayoutManager( getContext(), LinearLayoutManager.VERTICAL, false );
    layoutManager.setStackFromEnd( false );
    logView.setLayoutManager( layoutManager );
    // A touch on the log hides the soft keyboard unless the command field has focus. It also
    // clears focus from the URL field, which makes the menu items visible again. Returning false
    // lets the list still scroll.
    logView.setOnTouchListener( ( v, event ) -> {
      if( !consoleEditText.hasFocus() ) {
        InputMethodManager imm = ( InputMethodManager )getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( getWindowToken(), 0 );
      }
      View urlEditText = toolbar.findViewById( R.id.developer_console_url_edit_text );
      if( urlEditText.hasFocus() ) {
        urlEditText.clearFocus();
      }
      return false;
    } );
  }

  private void setupConsoleInput() {
    consoleEditText = findViewById( R.id.developer_console_command_edit_text );
    // IME actions may arrive with a null event, so the key code is checked only when an event
    // exists. If Enter is reported more than once, later calls find the field already cleared and
    // do nothing.
    consoleEditText.setOnEditorActionListener( ( v, actionId, event ) -> {
      boolean handled = false;
      if( actionId == EditorInfo.IME_ACTION_SEND
        || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) ) {
        submitConsoleInput();
        handled = true;
      }
      return handled;
    } );
  }

  /**
   * Input is trimmed, and blank input is ignored. The field is cleared and the input logged as
   * INPUT before evaluation, so an error entry appears after it. A null result adds no OUTPUT
   * entry.
   */
  private void submitConsoleInput() {
    String script = consoleEditText.getText().toString().trim();
    if( !script.isEmpty() ) {
      consoleEditText.setText( "" );
      addLogEntry( new LogEntry( Console.LogLevel.INPUT, script ) );
      Object resultObject = evaluateScript( script );
      if( resultObject != null ) {
        addOutputLogEntry( resultObject );
      }
    }
  }

  @Nullable
  private Object evaluateScript( String script ) {
    Object resultObject = null;
    try {
      // If this throws, the flush below is skipped. If only the flush throws, the result is still
      // returned and an error entry is logged as well.
      resultObject = javaScriptBridge.evaluateScript( script, null );
      // flush the message queue
      javaScriptBridge.evaluateScript( "tabris.trigger('flush')", null );
    } catch( V8ScriptException scriptException ) {
      // Script errors are logged with the JavaScript message, and any other exception is logged
      // with its Java message.
      String message = scriptException.getJSMessage();
      addLogEntry( new LogEntry( Console.LogLevel.ERROR, V8Util.createUncaughtExceptionMessage( message ) ) );
    } catch( Exception exception ) {
      addLogEntry( new LogEntry( Console.LogLevel.ERROR, V8Util.createUncaughtExceptionMessage( exception.getMessage() ) ) );
    }
    return resultObject;
  }

  private void addOutputLogEntry( Object resultObject ) {
    String result;
    // V8 results are turned into text first and then released, so the value must not be used after
    // this branch.
    if( resultObject instanceof V8Value ) {
      result = V8Util.stringify( ( V8Value )resultObject );
      ( ( V8Value )resultObject ).release();
    } else {
      result = resultObject.toString();
    }
    addLogEntry( new LogEntry( Console.LogLevel.OUTPUT, result ) );
  }

  @Override
  public void log( Console.LogLevel logLevel, String message ) {
    addLogEntry( new LogEntry( logLevel, message ) );
  }

  private void shareLog() {
    Intent sharingIntent = new Intent( Intent.ACTION_SEND );
    sharingIntent.setType( "text/plain" );
    sharingIntent.putExtra( Intent.EXTRA_SUBJECT, getSubject() );
    sharingIntent.putExtra( Intent.EXTRA_TEXT, getLogAsString() );
    getContext().startActivity( Intent.createChooser( sharingIntent, "Share log" ) );
  }

  /**
   * The "<no-message>" substitute is used only for the debug log. The entry is stored with its
   * original, possibly null, message.
   */
  public void addLogEntry( LogEntry logEntry ) {
    String message = logEntry.getMessage() != null ? logEntry.getMessage() : "<no-message>";
    getActivity().logDebug( "Tabris", logEntry.getLogLevel() + " " + message );
    adapter.add( logEntry );
    logView.smoothScrollToPosition( adapter.getItemCount() );
  }

  private TabrisActivity getActivity() {
    return ActivityUtil.getTabrisActivity( this );
  }

  public void setJavaScriptBridge( V8JavaScriptBridge javaScriptBridge ) {
    this.javaScriptBridge = javaScriptBridge;
  }

  /**
   * Pairs a log level with its message. The level is required, and the message may be null. Two
   * entries are equal when both the level and the message match.
   */
  public static class LogEntry {

    private Console.LogLevel logLevel;
    private String message;

    public LogEntry( Console.LogLevel logLevel, String message ) {
      ParamCheck.notNull( logLevel, Console.LogLevel.class );
      this.logLevel = logLevel;
      this.message = message;
    }

    public Console.LogLevel getLogLevel() {
      return logLevel;
    }

    public String getMessage() {
      return message;
    }

    @Override
    public boolean equals( Object o ) {
      if( this == o ) {
        return true;
      }
      if( o == null || getClass() != o.getClass() ) {
        return false;
      }
      LogEntry logEntry = ( LogEntry )o;
      // equals and hashCode accept a null message, as the constructor does.
      return logLevel == logEntry.logLevel && Objects.equals( message, logEntry.message );
    }

    @Override
    public int hashCode() {
      int result = logLevel.hashCode();
      return 31 * result + Objects.hashCode( message );
    }
  }
}
