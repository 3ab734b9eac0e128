/*
 * Rebuilds the system UI visibility flags whenever the system reports a change. It reads the flags
 * of the StatusBar and NavigationBar objects found in the toolkit's object registry, combines them
 * with a bitwise OR, and writes the result to the activity's decor view.
 */
package com.eclipsesource.tabris.android.internal;

import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.view.NavigationBar;
import com.eclipsesource.tabris.android.internal.toolkit.view.StatusBar;

public class SystemUIChangeListener
    implements View.OnSystemUiVisibilityChangeListener {

  /**
   * The activity supplies both the widget toolkit that is searched for the bars and the window
   * whose decor view gets the flags.
   */
  private TabrisActivity activity;

  public SystemUIChangeListener(TabrisActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    // The flags start at 0 and each bar's flags are ORed in. For example, 4 from one bar and 2
    // from the other give 6.
    int systemUiVisibility = 0;
    IAndroidWidgetToolkit toolkit = activity.getWidgetToolkit();
    // If the toolkit is null, the whole update is skipped.
    if (toolkit != null) {
      StatusBar statusBar = toolkit
          .getObjectRegistry()
          .getObjectByClass(StatusBar.class);
      if (statusBar != null) {
        systemUiVisibility |= statusBar.getSystemUiVisibility();
      }
      NavigationBar navigationBar = toolkit
          .getObjectRegistry()
          .getObjectByClass(NavigationBar.class);
      if (navigationBar != null) {
        systemUiVisibility |= navigationBar.getSystemUiVisibility();
      }
      // A total of 0 is not written. When neither bar is found, or both report 0, the decor view
      // keeps the flags the system just set.
      if (systemUiVisibility != 0) {
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
      }
    }
  }
}
