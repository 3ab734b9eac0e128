package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import kotlin.Unit;

/**
 * Owns the JavaScript runtime: creates and reads globals, converts Java values for JavaScript and
 * runs scripts. The engine in use verifies no script signatures, so isJ2V8Secure() is false and
 * the signatures handed in are not used. Script errors are thrown unchecked (V8ScriptException).
 */
public class V8Facade {

  private final V8 v8;

  private V8Facade( V8 v8 ) {
    this.v8 = v8;
  }

  /**
   * The global named globalAlias refers to the global object. The activity and package name are
   * not needed by this engine.
   */
  public static V8Facade createV8Runtime( String globalAlias, TabrisActivity activity, String packageName ) {
    // Only globalAlias reaches the engine.
    return new V8Facade( V8.createV8Runtime( globalAlias ) );
  }

  public V8 getV8() {
    return v8;
  }

  /**
   * The caller owns the returned handle and must release it.
   */
  public V8Object createV8Object() {
    return new V8Object( v8 );
  }

  public V8Array createV8Array() {
    return new V8Array( v8 );
  }

  public void add( String name, V8Object value ) {
    v8.add( name, value );
  }

  /**
   * The returned handle is the caller's to release, as V8Util.stringify does with "JSON".
   */
  public V8Object getObject( String name ) {
    return v8.getObject( name );
  }

  public void pushValue( V8Array array, Object value ) {
    V8ObjectUtils.pushValue( v8, array, value );
  }

  /**
   * The value to return to JavaScript from a callback: null, strings, booleans and numbers stay
   * Java values; maps, lists, arrays and ArrayBuffers become handles to new JavaScript values.
   * Kotlin's Unit, the result of a call that returns nothing, is undefined.
   */
  public Object getV8Result( Object javaValue ) {
    if( javaValue instanceof Unit ) {
      return null;
    }
    // A temporary array lets V8ObjectUtils convert the value; get(0) returns a handle of its own,
    // which outlives the released holder.
    V8Array holder = new V8Array( v8 );
    try {
      V8ObjectUtils.pushValue( v8, holder, javaValue );
      return holder.get( 0 );
    } finally {
      holder.release();
    }
  }

  public Object executeScript( String script, byte[] signature ) {
    return v8.executeScript( script, null, 0 );
  }

  /**
   * uri names the script in error messages; lineOffset is the line of the file the script starts
   * on (0 for the first).
   */
  public Object executeScript( String script, String uri, int lineOffset, byte[] signature ) {
    return v8.executeScript( script, uri, lineOffset );
  }

  /**
   * The prefix and postfix are run around the script, so a signature covers the file content
   * only. The prefix goes on the script's first line: without a line break in it, line numbers
   * are those of the file.
   */
  public Object executeScript( String prefix,
                               String script,
                               String postfix,
                               String uri,
                               int lineOffset,
                               byte[] signature ) {
    return v8.executeScript( prefix + script + postfix, uri, lineOffset );
  }

  public boolean isJ2V8Secure() {
    return false;
  }

  /**
   * With reportMemoryLeaks true, J2V8 throws on release when handles are still unreleased.
   */
  public void release( boolean reportMemoryLeaks ) {
    v8.release( reportMemoryLeaks );
  }
}
