package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

/**
 * Text forms of JavaScript errors and values for the console.
 */
public class V8Util {

  private V8Util() {
    // prevent instantiation
  }

  /**
   * "TypeError: x" gives "Uncaught TypeError: x".
   */
  public static String createUncaughtExceptionMessage( String message ) {
    return "Uncaught " + message;
  }

  /**
   * JSON.stringify of the value; a value JSON can not show (undefined, a function) gives its
   * JavaScript string form.
   */
  public static String stringify( V8Value value ) {
    // Checked first because JSON.stringify has no text for undefined.
    if( value.isUndefined() ) {
      return "undefined";
    }
    // The "JSON" handle is released in finally, whatever stringify does.
    V8Object json = value.getRuntime().getObject( "JSON" );
    try {
      Object result = json.executeJSFunction( "stringify", value );
      return result == null ? value.toString() : result.toString();
    } finally {
      json.release();
    }
  }
}
