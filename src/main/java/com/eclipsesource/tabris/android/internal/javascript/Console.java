/*
 * Fans log messages out to registered listeners and, in debug mode, also shows ERROR messages in a
 * Snackbar on the activity's root layout. Level names given as strings are mapped onto the
 * LogLevel enum before dispatch.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.support.annotation.VisibleForTesting;
import android.support.design.widget.Snackbar;

import com.eclipsesource.tabris.android.TabrisActivity;

import java.util.ArrayList;
import java.util.List;

public class Console {

  public enum LogLevel {
    ERROR, WARN, INFO, LOG, DEBUG, INPUT, OUTPUT
  }

  public interface ConsoleListener {
    void log(LogLevel logLevel, String message);
  }

  private final TabrisActivity activity;
  private final List<ConsoleListener> consoleListeners;
  private Snackbar snackbar;

  public Console(TabrisActivity activity) {
    this.activity = activity;
    consoleListeners = new ArrayList<>();
  }

  public void print(String level, String message) {
    // The name is matched case-insensitively, so "warn" maps to WARN; an unknown name makes
    // valueOf throw IllegalArgumentException.
    print(LogLevel.valueOf(level.toUpperCase()), message);
  }

  public void print(LogLevel level, String message) {
    log(level, message);
    if (activity.isDebugMode() && level == LogLevel.ERROR) {
      showSnackbar(message);
    }
  }

  private void log(LogLevel level, String message) {
    // Iterating by index from the end notifies the most recently added listener first.
    for (int i = consoleListeners.size() - 1; i >= 0; i--) {
      consoleListeners.get(i).log(level, message);
    }
  }

  /**
   * Only one Snackbar shows at a time: while one is visible, further errors are logged but not
   * shown. The dismiss callback clears the field so that the next error can show a new one.
   */
  private void showSnackbar(String message) {
    if (snackbar == null) {
      snackbar = Snackbar.make(activity.getRootLayout(), message, Snackbar.LENGTH_LONG);
      snackbar.addCallback(new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
          Console.this.snackbar = null;
        }
      });
      snackbar.show();
    }
  }

  public void addConsoleListener(ConsoleListener consoleListener) {
    consoleListeners.add(consoleListener);
  }

  public boolean removeConsoleListener(ConsoleListener consoleListener) {
    // Returns whether the listener was registered; a listener added twice loses only one
    // registration per call.
    return consoleListeners.remove(consoleListener);
  }

  @VisibleForTesting
  Snackbar getSnackbar() {
    return snackbar;
  }

}
