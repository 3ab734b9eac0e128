/*
 * Reports a failed script run to the user. In debug mode it also logs the exception and adds an
 * ERROR entry to the developer console in the drawer. In every mode it then shows an alert with
 * the exception message and an OK button that only dismisses it.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.app.AlertDialog;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.nativeobject.drawer.TabrisDrawerLayout;
import com.eclipsesource.tabris.android.internal.toolkit.DeveloperConsoleView;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;

class JavaScriptErrorDialog {

  private final TabrisActivity activity;

  JavaScriptErrorDialog(TabrisActivity activity) {
    ParamCheck.notNull(activity, TabrisActivity.class);
    this.activity = activity;
  }

  public void show(Exception exception) {
    if (activity.isDebugMode()) {
      activity.logError("Could not execute JavaScript", exception);
      // Relies on the activity layout holding a TabrisDrawerLayout with id tabris_drawer_layout.
      TabrisDrawerLayout drawer = activity.findViewById(R.id.tabris_drawer_layout);
      DeveloperConsoleView developerConsole = drawer.getDeveloperConsole();
      DeveloperConsoleView.LogEntry logEntry
          = new DeveloperConsoleView.LogEntry(Console.LogLevel.ERROR, exception.getMessage());
      developerConsole.addLogEntry(logEntry);
    }
    new AlertDialog.Builder(activity)
        .setTitle(getTitleResId())
        .setMessage("Could not execute JavaScript.\n\n" + exception.getMessage())
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }

  private int getTitleResId() {
    // A result of 0 means the activity has no label resource, so the library name string is used
    // as the title instead.
    int result = ThemeUtil.getActivityLabelResId(activity);
    if (result == 0) {
      result = R.string.library_name;
    }
    return result;
  }

}
