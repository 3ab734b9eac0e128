package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;

public class ActivityUtil {

  /**
   * Follows the view's context through any context wrappers to the TabrisActivity; null when the
   * view is null or not in a TabrisActivity.
   */
  public static TabrisActivity getTabrisActivity(View view) {
    Context context = view == null ? null : view.getContext();
    // Ends at the first context that is no wrapper, so a view outside any TabrisActivity gives
    // null.
    while (context instanceof ContextWrapper) {
      if (context instanceof TabrisActivity) {
        return (TabrisActivity) context;
      }
      // Unwraps one layer, e.g. a theme wrapper placed around the activity.
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }
}
