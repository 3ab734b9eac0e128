/*
 * Wraps a V8Function so native code can invoke it later from any thread. Each call is posted to
 * the UI thread through the widget toolkit, where the arguments are converted into a V8Array and
 * the function is called with no receiver. Failures are caught and, in debug mode, logged. Callers
 * choose whether the function handle is released after the call.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.support.annotation.Nullable;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.util.Arrays;

public class JsFunction {

  private final TabrisActivity activity;
  private final V8Function v8Function;

  JsFunction(TabrisActivity activity, V8Function v8Function) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.v8Function = ParamCheck.notNull(v8Function, V8Function.class);
  }

  public void callAsyncAndRelease(Object... args) {
    callAsync(args, true);
  }

  public void callAsync(Object... args) {
    callAsync(args, false);
  }

  /**
   * The arguments array is captured and converted on the UI thread, so callers should not change
   * it after calling. The finally block releases the argument array and, when release is true, the
   * function too, even if the call threw.
   */
  public void callAsync(final Object[] args, final boolean release) {
    activity.getWidgetToolkit().executeInUiThread(() -> {
      log(args);
      V8Array v8Args = null;
      try {
        v8Args = createArgumentsArray(args);
        v8Function.call(null, v8Args);
      } catch (Exception exception) {
        log(args, exception);
      } finally {
        if (v8Args != null) {
          v8Args.release();
        }
        if (release) {
          release();
        }
      }
    });
  }

  private void log(Object[] args) {
    log(args, null);
  }

  private void log(Object[] args, Exception e) {
    if (activity.isDebugMode()) {
      String message = "Invoking '" + v8Function + "' with arguments " + Arrays.toString(args);
      if (e != null) {
        message = message + " failed: " + e.getMessage();
      }
      activity.logDebug("outgoing-function", message);
    }
  }

  @Nullable
  private V8Array createArgumentsArray(Object[] args) {
    V8Array v8Args = null;
    if (args.length > 0) {
      v8Args = new V8Array(v8Function.getRuntime());
      for (int i = 0; i < args.length; i++) {
        V8ObjectUtils.pushValue(v8Function.getRuntime(), v8Args, args[i]);
      }
    }
    return v8Args;
  }

  public void release() {
    // callAsyncAndRelease calls this after its single invocation; any other owner must call it
    // once the function is no longer needed.
    v8Function.release();
  }

  @Override
  public String toString() {
    return "JsFunction{" +
        "v8Function=" + v8Function +
        '}';
  }
}
