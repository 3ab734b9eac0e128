package com.eclipsesource.tabris.android.debug;

import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;

import okhttp3.OkHttpClient;

/**
 * Hook for a debugger back end, which runs as a separate program. At boot it receives the
 * evaluator, the bridge and the console; every HTTP client builder is offered to it for traffic
 * monitoring; it is reset when the activity is destroyed.
 */
public interface IDebugSupport {

  void reset();

  void setJavaScriptEvaluator(IJavaScriptEvaluator evaluator);

  void setJavaScriptBridge(V8JavaScriptBridge javaScriptBridge);

  void setConsole(Console console);

  /**
   * Gets the builder, not a built client, so it can still change the configuration.
   */
  void monitorOkHttpTraffic(OkHttpClient.Builder builder);

}
