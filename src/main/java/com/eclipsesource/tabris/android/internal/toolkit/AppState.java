package com.eclipsesource.tabris.android.internal.toolkit;

/**
 * The activity lifecycle changes that the toolkit passes on to its app-state listeners.
 */
public enum AppState {
  NEW_INTENT,
  RESUME,
  PAUSE,
  CONFIGURATION,
  START,
  STOP,
  LOW_MEMORY,
  /**
   * The last state listeners receive, as dispose clears them afterwards.
   */
  DESTROY
}
