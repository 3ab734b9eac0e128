package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;

/**
 * Told of each lifecycle change of the activity; the intent is only given with NEW_INTENT and is
 * null otherwise.
 */
public interface IAppStateListener {

  /**
   * A listener may add or remove listeners here; the change applies from the next notification.
   */
  void stateChanged( AppState state, Intent intent );

}
