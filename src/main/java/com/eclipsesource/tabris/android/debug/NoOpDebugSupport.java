/*
 * Implements the debugger hook with empty bodies, so callers can call any hook without checking
 * for a debugger; the evaluator, bridge, console and builder are neither kept nor changed.
 */
package com.eclipsesource.tabris.android.debug;

import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;

import okhttp3.OkHttpClient;

/**
 * The debug support used when no debugger is attached: every method does nothing.
 */
public class NoOpDebugSupport implements IDebugSupport {

  @Override
  public void reset() {
  }

  @Override
  public void setJavaScriptEvaluator(IJavaScriptEvaluator evaluator) {
  }

  @Override
  public void setJavaScriptBridge(V8JavaScriptBridge javaScriptBridge) {
  }

  @Override
  public void setConsole(Console console) {
  }

  /**
   * The builder is left as it is, so clients built from it get no traffic monitoring.
   */
  @Override
  public void monitorOkHttpTraffic(OkHttpClient.Builder builder) {
  }

}
