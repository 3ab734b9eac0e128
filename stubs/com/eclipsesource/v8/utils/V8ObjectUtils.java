// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.eclipsesource.v8.utils.typedarrays.TypedArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between JavaScript values and plain Java values.
 * <p>
 * JavaScript to Java (getValue, toMap, toList): the adapter, when given, is asked first for every
 * value (TypeAdapter). The default conversion gives null for undefined and null, Integer for
 * integral numbers in int range and Double for other numbers, String, Boolean, Map (keys in
 * order) for objects, List for arrays, ArrayBuffer for ArrayBuffers and TypedArray for typed
 * arrays (both sharing the script's bytes), and the V8Function handle for functions.
 * <p>
 * Java to JavaScript (pushValue): null, String, Boolean, Number, Map, Iterable, Java arrays,
 * ArrayBuffer (copied) and handles (their JavaScript value).
 */
public class V8ObjectUtils {

  private V8ObjectUtils() {
  }

  public static Object getValue(V8Array array, int index, TypeAdapter adapter) {
    return convert(array.get(index), adapter);
  }

  /**
   * null for a null or undefined handle.
   */
  public static Map<String, ? super Object> toMap(V8Object object, TypeAdapter adapter) {
    if (object == null || object.isUndefined()) {
      return null;
    }
    Map<String, ? super Object> map = new LinkedHashMap<>();
    for (String key : object.getKeys()) {
      map.put(key, convert(object.get(key), adapter));
    }
    return map;
  }

  /**
   * null for a null or undefined handle.
   */
  public static List<? super Object> toList(V8Array array, TypeAdapter adapter) {
    if (array == null || array.isUndefined()) {
      return null;
    }
    List<? super Object> list = new ArrayList<>();
    int length = array.length();
    for (int i = 0; i < length; i++) {
      list.add(convert(array.get(i), adapter));
    }
    return list;
  }

  /**
   * Reads all elements of array into a Java array for arrayType INTEGER (int[]), DOUBLE
   * (double[]), BOOLEAN (boolean[]) or STRING (String[]). result is filled and returned when it is
   * such an array and long enough, otherwise a new array of the array's length is returned.
   */
  public static Object getTypedArray(V8Array array, int arrayType, Object result) {
    int length = array.length();
    switch (arrayType) {
      case V8Value.INTEGER: {
        int[] ints = result instanceof int[] && ((int[]) result).length >= length ? (int[]) result : new int[length];
        for (int i = 0; i < length; i++) {
          ints[i] = array.getInteger(i);
        }
        return ints;
      }
      case V8Value.DOUBLE: {
        double[] doubles = result instanceof double[] && ((double[]) result).length >= length ? (double[]) result : new double[length];
        for (int i = 0; i < length; i++) {
          doubles[i] = array.getDouble(i);
        }
        return doubles;
      }
      case V8Value.BOOLEAN: {
        boolean[] booleans = result instanceof boolean[] && ((boolean[]) result).length >= length ? (boolean[]) result : new boolean[length];
        for (int i = 0; i < length; i++) {
          booleans[i] = array.getBoolean(i);
        }
        return booleans;
      }
      case V8Value.STRING: {
        String[] strings = result instanceof String[] && ((String[]) result).length >= length ? (String[]) result : new String[length];
        for (int i = 0; i < length; i++) {
          strings[i] = array.getString(i);
        }
        return strings;
      }
      default:
        throw new IllegalArgumentException("Unsupported array type: " + arrayType);
    }
  }

  /**
   * The v8 argument is ignored here and value goes to V8Array.push unchanged. J2V8 itself uses v8
   * to build the JavaScript object or array for a Map, List or Java array before pushing it.
   */
  public static void pushValue(V8 v8, V8Array array, Object value) {
    array.push(value);
  }

  private static Object convert(Object value, TypeAdapter adapter) {
    int type = typeOf(value);
    if (adapter != null) {
      Object adapted = adapter.adapt(type, value);
      if (adapted != TypeAdapter.DEFAULT) {
        if (adapted != value && value instanceof V8Value) {
          ((V8Value) value).release();
        }
        return adapted;
      }
    }
    Object result;
    switch (type) {
      case V8Value.V8_TYPED_ARRAY:
        result = new TypedArray(((V8TypedArray) value).getByteBuffer());
        break;
      case V8Value.V8_ARRAY_BUFFER:
        result = new ArrayBuffer(((V8ArrayBuffer) value).getBackingStore());
        break;
      case V8Value.V8_ARRAY:
        result = toList((V8Array) value, adapter);
        break;
      case V8Value.V8_OBJECT:
        result = toMap((V8Object) value, adapter);
        break;
      default:
        return value;
    }
    ((V8Value) value).release();
    return result;
  }

  private static int typeOf(Object value) {
    if (value == null) {
      return V8Value.NULL;
    } else if (value instanceof Integer) {
      return V8Value.INTEGER;
    } else if (value instanceof Double) {
      return V8Value.DOUBLE;
    } else if (value instanceof Boolean) {
      return V8Value.BOOLEAN;
    } else if (value instanceof String) {
      return V8Value.STRING;
    } else if (value instanceof V8Function) {
      return V8Value.V8_FUNCTION;
    } else if (value instanceof V8TypedArray) {
      return V8Value.V8_TYPED_ARRAY;
    } else if (value instanceof V8ArrayBuffer) {
      return V8Value.V8_ARRAY_BUFFER;
    } else if (value instanceof V8Array) {
      return V8Value.V8_ARRAY;
    } else if (value instanceof V8Object) {
      return V8Value.V8_OBJECT;
    }
    return V8Value.UNDEFINED;
  }
}
