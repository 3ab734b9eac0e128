/*
 * J2V8 type adapter for V8_FUNCTION values that turns each JavaScript function it meets into a
 * JsFunction bound to the activity.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.SingleTypeAdapter;
import com.eclipsesource.v8.utils.TypeAdapter;

class JsFunctionTypeAdapter extends SingleTypeAdapter {

  private final TabrisActivity activity;

  JsFunctionTypeAdapter(TabrisActivity activity) {
    super(V8Value.V8_FUNCTION);
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
  }

  @Override
  public Object adapt(Object value) {
    Object result;
    if (value instanceof V8Function) {
      V8Function function = (V8Function) value;
      // The twin is a separate handle to the same function, so the wrapper outlives the original
      // handle. setWeak lets the twin be released once JavaScript collects the function.
      V8Function twin = function.twin();
      twin.setWeak();
      result = new JsFunction(activity, twin);
    } else {
      // DEFAULT tells the adapter chain to fall back to its normal conversion.
      result = TypeAdapter.DEFAULT;
    }
    return result;
  }
}
