package com.eclipsesource.tabris.android.internal.toolkit.util;

/**
 * The current time, as a class of its own so that tests can substitute it.
 */
public class WallClock {

  /**
   * Milliseconds since the epoch.
   */
  public long getCurrentTime() {
    // Follows the device clock, so it jumps when that clock is set.
    return System.currentTimeMillis();
  }
}
