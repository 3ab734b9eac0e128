package com.eclipsesource.tabris.android.debug;

import com.eclipsesource.tabris.android.TabrisActivity;

/**
 * Implemented by an Application that offers debug support to the activities it runs.
 */
public interface IDebuggable {

  void setDebugClient(TabrisActivity activity);

  /**
   * May return null, in which case the activity uses a support that does nothing.
   */
  IDebugSupport getDebugSupport(TabrisActivity activity);

  /**
   * Takes the same activity argument as setDebugClient.
   */
  void resetDebugClient(TabrisActivity activity);

}
