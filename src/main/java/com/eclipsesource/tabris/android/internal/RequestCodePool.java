package com.eclipsesource.tabris.android.internal;

/**
 * The toolkit's pool of request codes for activity-result and permission requests. No code in
 * this app takes a request code from it yet, so it holds nothing.
 */
public class RequestCodePool {

  /**
   * Keeps no state, so every instance behaves the same.
   */
  public RequestCodePool() {
  }
}
