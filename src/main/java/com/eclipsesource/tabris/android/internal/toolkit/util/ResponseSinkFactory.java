package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.os.Handler;

import com.eclipsesource.tabris.android.internal.toolkit.view.HttpRequest;

import okio.Sink;

/**
 * Creates the ResponseSink of an HTTP request, timed by the wall clock; the sink's constructor is
 * visible only in this package.
 */
public class ResponseSinkFactory {

  private ResponseSinkFactory() {
    // prevent instantiation
  }

  /**
   * Progress events are posted to the handler; a contentLength of -1 means the length is unknown.
   */
  public static ResponseSink create(Sink delegate, long contentLength, HttpRequest httpRequest, Handler handler) {
    // A new WallClock per sink; tests within this package can pass their own clock to the
    // constructor.
    return new ResponseSink(delegate, contentLength, httpRequest, handler, new WallClock());
  }
}
