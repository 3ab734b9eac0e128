package com.eclipsesource.tabris.android.internal.toolkit;

import android.view.KeyEvent;

/**
 * Receives key events; listeners are asked in order of their priority, highest first, until one
 * returns true to consume the event.
 */
public interface IKeyEventListener {

  /**
   * Later constants rank higher, since the comparator compares them by declaration order.
   */
  enum Priority {
    LOW,
    NORMAL,
    HIGH,
    VERY_HIGH
  }

  boolean onKeyEvent( KeyEvent keyEvent );

  /**
   * Must not return null; sorting calls compareTo on it.
   */
  Priority getKeyEventPriority();

}
