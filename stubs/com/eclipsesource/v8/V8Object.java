// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;

/**
 * A handle to a JavaScript object. A handle got for an undefined value (getObject/getArray) is
 * undefined: isUndefined() is true, it contains nothing and other uses throw V8ResultUndefined.
 * The typed getters getBoolean, getInteger and getDouble throw V8ResultUndefined for undefined and
 * null. Entry points that run JavaScript throw V8ScriptException for script errors.
 */
public class V8Object extends V8Value {

  /**
   * Creates a new empty object in the runtime.
   */
  public V8Object(V8 v8) {
    this(v8, v8.run(context -> context.newObject(v8.scope)));
  }

  V8Object(V8 v8, Object value) {
    super(v8, value);
  }

  Scriptable object() {
    if (!(value instanceof Scriptable)) {
      throw new V8ResultUndefined("Value is undefined");
    }
    return (Scriptable) value;
  }

  /**
   * Whether the object has the key as an own property.
   */
  public boolean contains(String key) {
    return v8.run(context -> {
      if (!(value instanceof Scriptable)) {
        return false;
      }
      ScriptRuntime.StringIdOrIndex id = ScriptRuntime.toStringIdOrIndex(key);
      return id.getStringId() == null ? object().has(id.getIndex(), object()) : object().has(id.getStringId(), object());
    });
  }

  private Object raw(Context context, String key) {
    return ScriptRuntime.getObjectElem(object(), key, context);
  }

  /**
   * The value of key: null for undefined or null, Integer (integral in int range) or Double,
   * String, Boolean, or a handle (V8Object, V8Array, V8Function, V8ArrayBuffer, V8TypedArray).
   */
  public Object get(String key) {
    return v8.run(context -> v8.toJava(raw(context, key)));
  }

  public boolean getBoolean(String key) {
    return v8.run(context -> toBoolean(raw(context, key)));
  }

  public int getInteger(String key) {
    return v8.run(context -> toInteger(raw(context, key)));
  }

  public double getDouble(String key) {
    return v8.run(context -> toDouble(raw(context, key)));
  }

  /**
   * The value as a string; null for undefined and null.
   */
  public String getString(String key) {
    return v8.run(context -> toJavaString(raw(context, key)));
  }

  /**
   * A handle to the object under key; null for null, an undefined handle for undefined.
   */
  public V8Object getObject(String key) {
    return v8.run(context -> toObject(raw(context, key)));
  }

  /**
   * A handle to the array (or typed array) under key; null for null, an undefined handle for
   * undefined.
   */
  public V8Array getArray(String key) {
    return v8.run(context -> toArray(raw(context, key)));
  }

  /**
   * The own enumerable keys.
   */
  public String[] getKeys() {
    return v8.run(context -> {
      Object[] ids = object().getIds();
      String[] keys = new String[ids.length];
      for (int i = 0; i < ids.length; i++) {
        keys[i] = String.valueOf(ids[i]);
      }
      return keys;
    });
  }

  public void add(String key, boolean value) {
    put(key, Boolean.valueOf(value));
  }

  public void add(String key, V8Value value) {
    put(key, value.value);
  }

  public void addUndefined(String key) {
    put(key, Undefined.instance);
  }

  private void put(String key, Object js) {
    v8.run(context -> ScriptRuntime.setObjectElem(object(), key, js, context));
  }

  /**
   * Adds a function jsName that calls the callback with the receiver (this) and the arguments and
   * returns its result to the script.
   */
  public void registerJavaMethod(JavaCallback callback, String jsName) {
    register(jsName, callback::invoke);
  }

  /**
   * Adds a function jsName that calls the callback with the receiver (this) and the arguments.
   */
  public void registerJavaMethod(JavaVoidCallback callback, String jsName) {
    register(jsName, (receiver, parameters) -> {
      callback.invoke(receiver, parameters);
      return null;
    });
  }

  /**
   * Adds a function jsName that calls the public method javaMethod of receiver. The arguments
   * are converted to the parameter types (String: null for undefined/null; int, double, boolean
   * and their boxes; V8Value subtypes as handles; other types as by get); missing ones count as
   * undefined.
   */
  public void registerJavaMethod(Object receiver, String javaMethod, String jsName, Class<?>[] parameterTypes) {
    Method method;
    try {
      method = receiver.getClass().getMethod(javaMethod, parameterTypes);
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException("No method " + javaMethod + " in " + receiver.getClass().getName(), e);
    }
    register(jsName, (jsReceiver, parameters) -> {
      Object[] arguments = v8.run(context -> {
        Object[] converted = new Object[parameterTypes.length];
        int length = parameters.length();
        for (int i = 0; i < parameterTypes.length; i++) {
          Object js = i < length ? ScriptRuntime.getObjectIndex(parameters.object(), i, context) : Undefined.instance;
          converted[i] = toParameter(js, parameterTypes[i]);
        }
        return converted;
      });
      try {
        return method.invoke(receiver, arguments);
      } catch (InvocationTargetException e) {
        if (e.getCause() instanceof RuntimeException) {
          throw (RuntimeException) e.getCause();
        }
        throw new RuntimeException(e.getCause());
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    });
  }

  private void register(String jsName, BiFunction<V8Object, V8Array, Object> body) {
    put(jsName, v8.run(context -> v8.newFunction(jsName, body)));
  }

  private Object toParameter(Object js, Class<?> type) {
    if (type == String.class) {
      return toJavaString(js);
    }
    if (type == int.class || type == Integer.class) {
      return Integer.valueOf(toInteger(js));
    }
    if (type == double.class || type == Double.class) {
      return Double.valueOf(toDouble(js));
    }
    if (type == boolean.class || type == Boolean.class) {
      return Boolean.valueOf(toBoolean(js));
    }
    if (type == V8Array.class) {
      return toArray(js);
    }
    if (V8Value.class.isAssignableFrom(type)) {
      return toObject(js);
    }
    return v8.toJava(js);
  }

  /**
   * Calls the function under name with this object as receiver and the elements of parameters
   * (none when null) as arguments; returns the result as get does.
   */
  public Object executeFunction(String name, V8Array parameters) {
    return v8.run(context -> {
      Object[] args = parameters == null ? new Object[0] : parameters.elements(context);
      return v8.toJava(v8.call(context, raw(context, name), name, object(), args));
    });
  }

  public void executeVoidFunction(String name, V8Array parameters) {
    executeFunction(name, parameters);
  }

  /**
   * As executeFunction, with Java arguments converted as V8ObjectUtils.pushValue does.
   */
  public Object executeJSFunction(String name, Object... parameters) {
    return v8.run(context -> {
      Object[] args = new Object[parameters.length];
      for (int i = 0; i < args.length; i++) {
        args[i] = v8.toJS(context, parameters[i]);
      }
      return v8.toJava(v8.call(context, raw(context, name), name, object(), args));
    });
  }

  boolean toBoolean(Object js) {
    checkDefined(js);
    return ScriptRuntime.toBoolean(js);
  }

  int toInteger(Object js) {
    checkDefined(js);
    return (int) ScriptRuntime.toNumber(js);
  }

  double toDouble(Object js) {
    checkDefined(js);
    return ScriptRuntime.toNumber(js);
  }

  /**
   * Any defined value becomes its string here. J2V8's getString throws V8ResultUndefined for
   * undefined and for any non-string value.
   */
  String toJavaString(Object js) {
    return js == null || Undefined.isUndefined(js) ? null : ScriptRuntime.toString(js);
  }

  V8Object toObject(Object js) {
    if (js == null) {
      return null;
    }
    if (Undefined.isUndefined(js)) {
      return new V8Object(v8, Undefined.instance);
    }
    if (!(js instanceof Scriptable)) {
      throw new V8ResultUndefined("Not an object: " + ScriptRuntime.toString(js));
    }
    return (V8Object) v8.handle((Scriptable) js);
  }

  V8Array toArray(Object js) {
    if (js == null) {
      return null;
    }
    if (Undefined.isUndefined(js)) {
      return new V8Array(v8, Undefined.instance);
    }
    V8Object handle = toObject(js);
    if (!(handle instanceof V8Array)) {
      throw new V8ResultUndefined("Not an array: " + ScriptRuntime.toString(js));
    }
    return (V8Array) handle;
  }

  /**
   * Only undefined and null throw here; other values are coerced, so the string 'abc' gives NaN
   * and getInteger 0. J2V8's typed getters also throw V8ResultUndefined when the value is not of
   * their type.
   */
  private static void checkDefined(Object js) {
    if (js == null || Undefined.isUndefined(js)) {
      throw new V8ResultUndefined("Value is " + (js == null ? "null" : "undefined"));
    }
  }

  @Override
  public String toString() {
    return v8.run(context -> ScriptRuntime.toString(value));
  }
}
