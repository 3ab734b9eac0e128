// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * A JavaScript runtime; as a V8Object it is the global object. Scripts run interpreted in ES6
 * mode with the standard objects only (no access to Java classes). Rhino binds a Context to a
 * thread, so every entry point enters one on the calling thread and leaves it again.
 */
public class V8 extends V8Object {

  private static final ContextFactory CONTEXT_FACTORY = new ContextFactory() {
    @Override
    protected Context makeContext() {
      Context context = super.makeContext();
      context.setLanguageVersion(Context.VERSION_ES6);
      context.setInterpretedMode(true);
      return context;
    }
  };

  final ScriptableObject scope;

  private V8(String globalAlias) {
    super(null, null);
    v8 = this;
    scope = run(context -> context.initSafeStandardObjects());
    value = scope;
    if (globalAlias != null) {
      run(context -> ScriptRuntime.setObjectElem(scope, globalAlias, scope, context));
    }
  }

  /**
   * Creates a runtime; a non-null globalAlias names a global that refers to the global object.
   */
  public static V8 createV8Runtime(String globalAlias) {
    return new V8(globalAlias);
  }

  /**
   * Runs a script. scriptName and lineOffset (0 for the first line) give the source position in
   * error messages. Returns the value of the script's last statement (see V8Object.get for the
   * Java form); syntax errors throw V8ScriptCompilationException, script errors V8ScriptException.
   */
  public Object executeScript(String script, String scriptName, int lineOffset) {
    return run(context -> {
      Script compiled;
      try {
        compiled = context.compileString(script, scriptName, lineOffset + 1, null);
      } catch (EvaluatorException e) {
        throw new V8ScriptCompilationException(e.sourceName(), e.lineNumber(), "SyntaxError: " + e.details(), e);
      }
      return toJava(compiled.exec(context, scope, scope));
    });
  }

  /**
   * reportMemoryLeaks is ignored here. J2V8's release(true) throws IllegalStateException while
   * handles of the runtime are still unreleased.
   */
  public void release(boolean reportMemoryLeaks) {
    release();
  }

  interface Action<T> {
    T run(Context context);
  }

  /**
   * Runs the action in a Context of this thread; JavaScript errors leave as V8ScriptException.
   */
  <T> T run(Action<T> action) {
    // Any thread may enter here. J2V8 throws an Error when a runtime is used from a thread that
    // does not hold its locker.
    Context context = CONTEXT_FACTORY.enterContext();
    try {
      return action.run(context);
    } catch (RhinoException e) {
      throw new V8ScriptException(e.sourceName(), e.lineNumber(), e.details(), e);
    } finally {
      Context.exit();
    }
  }

  /**
   * Converts a JavaScript value to Java: undefined and null give null, numbers Integer when
   * integral and in int range else Double, strings String, booleans Boolean, objects a handle.
   */
  Object toJava(Object js) {
    if (js == null || js == Scriptable.NOT_FOUND || Undefined.isUndefined(js)) {
      return null;
    }
    if (js instanceof Number) {
      double number = ((Number) js).doubleValue();
      if (isInteger(number)) {
        return Integer.valueOf((int) number);
      }
      return Double.valueOf(number);
    }
    if (js instanceof CharSequence) {
      return js.toString();
    }
    if (js instanceof Scriptable) {
      return handle((Scriptable) js);
    }
    return js;
  }

  V8Value handle(Scriptable js) {
    if (js instanceof Function) {
      return new V8Function(this, js);
    }
    if (js instanceof NativeTypedArrayView) {
      return new V8TypedArray(this, js);
    }
    if (js instanceof NativeArrayBuffer) {
      return new V8ArrayBuffer(this, js);
    }
    if (js instanceof NativeArray) {
      return new V8Array(this, js);
    }
    return new V8Object(this, js);
  }

  static int typeOf(Object js) {
    if (js == null) {
      return NULL;
    }
    if (js == Scriptable.NOT_FOUND || Undefined.isUndefined(js)) {
      return UNDEFINED;
    }
    if (js instanceof Number) {
      return isInteger(((Number) js).doubleValue()) ? INTEGER : DOUBLE;
    }
    if (js instanceof Boolean) {
      return BOOLEAN;
    }
    if (js instanceof CharSequence) {
      return STRING;
    }
    if (js instanceof Function) {
      return V8_FUNCTION;
    }
    if (js instanceof NativeTypedArrayView) {
      return V8_TYPED_ARRAY;
    }
    if (js instanceof NativeArrayBuffer) {
      return V8_ARRAY_BUFFER;
    }
    if (js instanceof NativeArray) {
      return V8_ARRAY;
    }
    return V8_OBJECT;
  }

  private static boolean isInteger(double number) {
    return number == Math.rint(number) && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE;
  }

  /**
   * Converts a Java value to JavaScript: null, String, Boolean, Number, handles (their value),
   * Map (object), Iterable and Java arrays (array) and ArrayBuffer (an ArrayBuffer holding a copy
   * of the bytes from 0 to the capacity).
   */
  Object toJS(Context context, Object java) {
    if (java == null || java instanceof String || java instanceof Boolean
        || java instanceof Integer || java instanceof Double) {
      return java;
    }
    if (java instanceof V8Value) {
      return ((V8Value) java).value;
    }
    if (java instanceof CharSequence || java instanceof Character) {
      return java.toString();
    }
    if (java instanceof Number) {
      return Double.valueOf(((Number) java).doubleValue());
    }
    // The JavaScript buffer gets a copy here, so later writes on one side are not seen on the
    // other. J2V8 uses the given ByteBuffer as the backing store.
    if (java instanceof ArrayBuffer) {
      return newArrayBuffer(context, ((ArrayBuffer) java).getByteBuffer());
    }
    if (java instanceof Map) {
      Scriptable object = context.newObject(scope);
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) java).entrySet()) {
        ScriptRuntime.setObjectElem(object, String.valueOf(entry.getKey()), toJS(context, entry.getValue()), context);
      }
      return object;
    }
    if (java instanceof Iterable) {
      List<Object> elements = new ArrayList<>();
      for (Object element : (Iterable<?>) java) {
        elements.add(toJS(context, element));
      }
      return context.newArray(scope, elements.toArray());
    }
    if (java.getClass().isArray()) {
      Object[] elements = new Object[Array.getLength(java)];
      for (int i = 0; i < elements.length; i++) {
        elements[i] = toJS(context, Array.get(java, i));
      }
      return context.newArray(scope, elements);
    }
    throw new IllegalArgumentException("Unsupported value type: " + java.getClass().getName());
  }

  private Scriptable newArrayBuffer(Context context, ByteBuffer bytes) {
    ByteBuffer source = bytes.duplicate();
    source.clear();
    NativeArrayBuffer buffer = (NativeArrayBuffer) context.newObject(scope, "ArrayBuffer", new Object[] { source.remaining() });
    source.get(buffer.getBuffer());
    return buffer;
  }

  /**
   * A JavaScript function that calls body with the receiver and the arguments. A null result
   * gives undefined. A Java exception becomes a JavaScript Error with the exception's message, so
   * scripts can catch it; an error of a nested script goes on as the original JavaScript error.
   */
  Function newFunction(String name, BiFunction<V8Object, V8Array, Object> body) {
    return new LambdaFunction(scope, name, 0, (context, callScope, thisObj, args) -> {
      V8Object receiver = thisObj == null ? null : (V8Object) handle(thisObj);
      V8Array parameters = new V8Array(this, context.newArray(scope, args.clone()));
      try {
        Object result = body.apply(receiver, parameters);
        return result == null ? Undefined.instance : toJS(context, result);
      } catch (V8ScriptException e) {
        if (e.getCause() instanceof RhinoException) {
          throw (RhinoException) e.getCause();
        }
        throw toJavaScriptError(context, e);
      } catch (RhinoException e) {
        throw e;
      } catch (RuntimeException e) {
        throw toJavaScriptError(context, e);
      }
    });
  }

  private JavaScriptException toJavaScriptError(Context context, RuntimeException e) {
    String message = e.getMessage() != null ? e.getMessage() : e.toString();
    JavaScriptException error = ScriptRuntime.throwError(context, scope, message);
    error.initCause(e);
    return error;
  }

  /**
   * Calls function with thisObj; a value that is not a function throws a TypeError.
   */
  Object call(Context context, Object function, String name, Scriptable thisObj, Object[] args) {
    if (!(function instanceof Function)) {
      throw ScriptRuntime.typeError(name + " is not a function");
    }
    return ((Function) function).call(context, scope, thisObj, args);
  }
}
