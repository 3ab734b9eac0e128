/*
 * Runs a V8 runtime for an activity and connects its JavaScript to native code. The constructor
 * creates the runtime and installs a global console whose print calls the given Console. start
 * builds a native-bridge object, registers Java callbacks on it and passes it to tabris._start.
 * listen, get, set, create, destroy and call send a request to an ObjectBridge when it supports
 * the id (for create, the type), and otherwise to a NativeBridge; load always uses the
 * NativeBridge. notifyEvent sends events the other way through tabris._notify, and shutDown
 * releases the runtime.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.support.annotation.VisibleForTesting;

import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceLoader;
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceTypeAdapter;
import com.eclipsesource.tabris.android.internal.javascript.resource.StringResourceTypeAdapter;
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectBridge;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V8JavaScriptBridge {

  private final Console console;
  private final IAbsoluteUriBuilder uriBuilder;
  /**
   * Set to null by shutDown; notifyEvent and evaluateScript test it so they do nothing once the
   * runtime is gone.
   */
  private V8Facade v8;
  /**
   * Assigned only in createNativeBridge, so it stays null until start has run.
   */
  private NativeBridge nativeBridge;
  private TabrisActivity activity;
  private final JsFunctionTypeAdapter typeAdapter;
  /**
   * The JavaScript object passed to tabris._start, kept so shutDown can release it.
   */
  private V8Object nativeBridgeObject;
  private ObjectBridge objectBridge;

  public V8JavaScriptBridge(
      TabrisActivity activity,
      Console console,
      IAbsoluteUriBuilder uriBuilder ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.console = console;
    this.uriBuilder = uriBuilder;
    v8 = V8Facade.createV8Runtime( "global", activity, activity.getPackageName() );
    // The console is installed right after the runtime is created, so it exists before start runs
    // any JavaScript.
    initializeConsole( v8, console, v8.createV8Object() );
    typeAdapter = new JsFunctionTypeAdapter( activity );

    objectBridge = new ObjectBridge(activity, console);
  }

  /**
   * Uses an injected V8Facade and leaves the URI builder and type adapter null; the ObjectBridge
   * is not created on this path.
   */
  private V8JavaScriptBridge( TabrisActivity activity, Console console, V8Facade v8Facade ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.console = console;
    this.uriBuilder = null;
    this.typeAdapter = null;
    v8 = v8Facade;
    initializeConsole( v8, console, v8.createV8Object() );
  }

  @VisibleForTesting
  public static V8JavaScriptBridge createTestV8JavaScriptBridge( TabrisActivity activity,
                                                                 Console console,
                                                                 V8Facade v8Facade ) {
    return new V8JavaScriptBridge(activity, console, v8Facade);
  }


  public V8Facade getRuntime() {
    return v8;
  }

  /**
   * Exposes Console.print to JavaScript as console.print, looked up by reflection with two String
   * parameters. The Java handle is released once the object has been stored in the global scope,
   * which holds its own reference.
   */
  void initializeConsole( V8Facade v8, Console console, V8Object consoleObject ) {
    consoleObject.registerJavaMethod( console, "print", "print", new Class[] { String.class, String.class } );
    v8.add( "console", consoleObject );
    consoleObject.release();
  }

  /**
   * Creates a new NativeBridge with a string ResourceLoader each time it is called, registers the
   * eight callbacks on the given object, and returns that same object.
   */
  V8Object createNativeBridge( V8Object jsNativeBridge ) {
    ResourceTypeAdapter<String> adapter = new StringResourceTypeAdapter<>();
    nativeBridge = new NativeBridge( activity, console, new ResourceLoader<String>( activity, uriBuilder, adapter ) );

    registerLoadAndExecute(jsNativeBridge);
    registerLoad( jsNativeBridge );
    registerListen( jsNativeBridge );
    registerGet( jsNativeBridge );
    registerSet( jsNativeBridge );
    registerDestroy( jsNativeBridge );
    registerCreate( jsNativeBridge );
    registerCall( jsNativeBridge );
    return jsNativeBridge;
  }

  private void registerLoadAndExecute(V8Object jsNativeBridge) {
    LoadAndExecuteCallback callback = new LoadAndExecuteCallback(v8, nativeBridge);
    jsNativeBridge.registerJavaMethod( callback, "loadAndExecute" );
  }

  private void registerLoad( V8Object jsNativeBridge ) {
    // Whatever NativeBridge.load returns for the URL in argument 0 goes straight back to
    // JavaScript.
    JavaCallback callback = ( receiver, parameters ) -> {
      String url = parameters.getString( 0 );
      return nativeBridge.load( url );
    };
    jsNativeBridge.registerJavaMethod( callback, "load" );
  }

  private void registerListen( V8Object jsNativeBridge ) {
    JavaVoidCallback callback = ( receiver, parameters ) -> {
      String id = parameters.getString( 0 );
      String eventName = parameters.getString( 1 );
      boolean listen = parameters.getBoolean( 2 );
      if( objectBridge.supportsId( id ) ) {
        objectBridge.listen( id, eventName, listen );
      } else {
        nativeBridge.listen( id, eventName, listen );
      }
    };
    jsNativeBridge.registerJavaMethod( callback, "listen" );
  }

  private void registerGet( V8Object jsNativeBridge ) {
    JavaCallback callback = ( receiver, parameters ) -> {
      String id = parameters.getString( 0 );
      String property = parameters.getString( 1 );
      Object result;
      if (objectBridge.supportsId(id)) {
        // Both paths convert the Java value through getV8Result before it is returned to
        // JavaScript.
        result = v8.getV8Result(objectBridge.get(id, property));
      } else {
        result = v8.getV8Result(nativeBridge.get(id, property));
      }
      return result;
    };
    jsNativeBridge.registerJavaMethod( callback, "get" );
  }

  private void registerSet( V8Object jsNativeBridge ) {
    JavaVoidCallback callback = ( receiver, parameters ) -> {
      String id = parameters.getString( 0 );
      // The ObjectBridge works on the raw V8Object, which has to be released here even if set
      // throws. The NativeBridge path instead receives a Java value converted by the type adapter.
      if( objectBridge.supportsId( id ) ) {
        V8Object properties = parameters.getObject( 1 );
        try {
          objectBridge.set(id, properties);
        } finally {
          properties.release();
        }
      } else {
        Object properties = V8ObjectUtils.getValue( parameters, 1, typeAdapter );
        nativeBridge.set( id, properties );
      }
    };
    jsNativeBridge.registerJavaMethod( callback, "set" );
  }

  private void registerDestroy( V8Object jsNativeBridge ) {
    JavaVoidCallback callback = ( receiver, parameters ) -> {
      String id = parameters.getString( 0 );
      if(objectBridge.supportsId(id)) {
        objectBridge.destroy(id);
      } else {
        nativeBridge.destroy(id);
      }
    };
    jsNativeBridge.registerJavaMethod( callback, "destroy" );
  }

  private void registerCreate( V8Object jsNativeBridge ) {
    JavaVoidCallback callback = ( receiver, parameters ) -> {
      String id = parameters.getString( 0 );
      String type = parameters.getString( 1 );
      // Unlike the other callbacks, create picks a bridge by type rather than by id.
      if (objectBridge.supportsType(type)) {
        V8Object properties = parameters.getObject(2);
        try {
          objectBridge.create(id, type, properties);
        } finally {
          properties.release();
        }
      } else {
        Object properties = V8ObjectUtils.getValue( parameters, 2, typeAdapter );
        // A null conversion result becomes an empty map, so NativeBridge.create never receives
        // null properties.
        if( properties == null ) {
          properties = new HashMap<String, Object>();
        }
        nativeBridge.create( id, type, properties );
      }
    };
    jsNativeBridge.registerJavaMethod( callback, "create" );
  }

  private void registerCall( V8Object jsNativeBridge ) {
    JavaCallback callback = ( receiver, parameters ) -> {
      String id = parameters.getString( 0 );
      String method = parameters.getString( 1 );
      // Argument 2 is fetched as a V8Object up front and released in the finally block on every
      // path, including both early returns.
      V8Object properties = parameters.getObject( 2 );
      try {
        if(objectBridge.supportsId(id)) {
          return v8.getV8Result(objectBridge.call(id, method, properties));
        }
        // Native draw calls skip the generic conversion below, so that packed operations can be
        // read as typed arrays.
        if( method.equals( "draw" ) ) {
          return handleDraw( id, properties );
        }
        Object params = V8ObjectUtils.getValue( parameters, 2, typeAdapter );
        if( params == null ) {
          params = new HashMap<String, Object>();
        }
        return v8.getV8Result( nativeBridge.call( id, method, params ) );
      } finally {
        properties.release();
      }
    };
    jsNativeBridge.registerJavaMethod( callback, "call" );
  }

  /**
   * With a packedOperations key, the typed arrays are unpacked into a map of Java arrays plus a
   * count. Without the key, the whole object is converted to a map, which is empty when the
   * conversion yields null. Either way the NativeBridge receives a draw call with a map.
   */
  private Object handleDraw( String id, V8Object drawProperties ) {
    Object result;
    if( drawProperties.contains( "packedOperations" ) ) {
      Map<String,Object> packedOperationsProperties = createPackedOperationsProperties( drawProperties );
      result = v8.getV8Result( nativeBridge.call( id, "draw", packedOperationsProperties ) );
    } else {
      Map<String, ? super Object> arrayOperation = V8ObjectUtils.toMap( drawProperties, typeAdapter );
      if (arrayOperation == null) {
        arrayOperation = new HashMap<String, Object>();
      }
      result = v8.getV8Result( nativeBridge.call( id, "draw", arrayOperation ) );
    }
    return result;
  }

  /**
   * Requires a global tabris object in the runtime, because the native-bridge object is passed to
   * tabris._start as its only argument. The arguments array and the tabris handle are released
   * even when _start throws; nativeBridgeObject is kept for shutDown.
   */
  public void start() {
    nativeBridgeObject = createNativeBridge( v8.createV8Object() );
    V8Array parameters = v8.createV8Array();
    parameters.push( nativeBridgeObject );
    V8Object tabris = null;
    try {
      tabris = v8.getObject( "tabris" );
      tabris.executeVoidFunction( "_start", parameters );
    } finally {
      parameters.release();
      if (tabris != null) {
        tabris.release();
      }
    }
  }

  /**
   * Calls tabris._notify(id, event, properties) and returns its result converted to Java. If the
   * call throws, a JavaScriptErrorDialog is shown unless the activity is finishing, and null is
   * returned. Null is also returned once shutDown has cleared the activity or the runtime.
   */
  public Object notifyEvent( String id, String event, Object properties ) {
    if (activity != null && v8 != null) {
      debug( id, event, properties );
      V8Object tabris = v8.getObject( "tabris" );
      V8Array parameters = v8.createV8Array();
      Object result = null;
      try {
        v8.pushValue(parameters, id);
        v8.pushValue(parameters, event);
        v8.pushValue(parameters, properties);
        result = sanitizeV8Result( tabris.executeFunction("_notify", parameters ) );
      } catch (Exception e) {
        if (!activity.isFinishing()) {
          new JavaScriptErrorDialog(activity).show(e);
        }
      } finally {
        parameters.release();
        tabris.release();
      }
      return result;
    }
    return null;
  }

  /**
   * Converts the V8 result to a Java value and frees the V8 handle. Undefined becomes null, an
   * array becomes a List, any other object becomes a Properties map, and primitives pass through
   * unchanged. The V8Array test comes before the V8Object test because a V8Array is also a
   * V8Object.
   */
  private Object sanitizeV8Result( Object result ) {
    if( result instanceof V8Value && ((V8Value)result).isUndefined() ) {
      result = null;
    } else if( result instanceof V8Array ) {
      V8Array array = ( V8Array )result;
      result = V8ObjectUtils.toList( array, typeAdapter );
      array.release();
    } else if( result instanceof V8Object ) {
      V8Object object = ( V8Object )result;
      result = new Properties( (Map) V8ObjectUtils.toMap( object, typeAdapter ) );
      object.release();
    }
    return result;
  }

  private void debug( String id, String event, Object properties ) {
    if( activity.isDebugMode() ) {
      activity.logDebug( "outgoing-operation", "'Notify' " + id + " of '" + event
          + "' with arguments " + properties );
    }
  }

  /**
   * Returns null once shutDown has cleared the runtime; otherwise the facade runs the script
   * together with its signature.
   */
  public Object evaluateScript( String script, byte[] signature ) {
    if (v8 != null) {
      return v8.executeScript(script, signature);
    } else {
      return null;
    }
  }

  /**
   * Releases the native-bridge object and the runtime, then clears the activity so that later
   * notifyEvent calls return null.
   */
  public void shutDown() {
    try {
      if( nativeBridge != null ) {
        nativeBridgeObject.release();
      }
      if( v8 != null ) {
        v8.release( false );
        v8 = null;
      }
      activity = null;
    } catch( Exception e ) {
      activity.logError( "Error during shutdown.", e );
    }
  }

  /**
   * Reads the first five entries of the packed array (half of INITIAL_ARRAY_SIZE, which is 10).
   * They come in the order op codes, doubles, booleans, strings, ints, which is the order
   * loadTypedArrays expects. The caller must release each returned V8Array.
   */
  private V8Array[] getTypedArrays(V8Array v8Arrays) {
    V8Array[] typedArrays = new V8Array[PackedOpsData.INITIAL_ARRAY_SIZE / 2];
    for (int i = 0; i < PackedOpsData.INITIAL_ARRAY_SIZE / 2; i++) {
      typedArrays[i] = v8Arrays.getArray(i);
    }
    return typedArrays;
  }

  /**
   * Copies each typed array into the matching static PackedOpsData field. The field's current
   * array is passed to getTypedArray, and whatever it returns is stored back in the field. The op
   * count is the length of the op-code array: an op-code array with 3 entries yields 3, whatever
   * the sizes of the Java arrays.
   */
  int loadTypedArrays(V8Array[] typedArrays) {
    PackedOpsData.opCodes = (int[]) V8ObjectUtils.getTypedArray( typedArrays[0], V8Value.INTEGER, PackedOpsData.opCodes );
    PackedOpsData.doubles = (double[]) V8ObjectUtils.getTypedArray( typedArrays[1], V8Value.DOUBLE, PackedOpsData.doubles );
    PackedOpsData.booleans = (boolean[]) V8ObjectUtils.getTypedArray( typedArrays[2], V8Value.BOOLEAN, PackedOpsData.booleans );
    PackedOpsData.strings = (String[]) V8ObjectUtils.getTypedArray( typedArrays[3], V8Value.STRING, PackedOpsData.strings );
    PackedOpsData.ints = (int[]) V8ObjectUtils.getTypedArray( typedArrays[4], V8Value.INTEGER, PackedOpsData.ints );
    return typedArrays[0].length();
  }

  /**
   * Builds the six-entry list that the draw call receives: the five static arrays in fixed order,
   * then the op count. The list holds references to the PackedOpsData arrays, which all bridge
   * instances share and each packed draw reassigns.
   */
  List<Object> setPackedOperationsParameters(int opCount) {
    List<Object> parameters = new ArrayList<Object>();

    parameters.add(PackedOpsData.opCodes);
    parameters.add(PackedOpsData.doubles);
    parameters.add(PackedOpsData.booleans);
    parameters.add(PackedOpsData.strings);
    parameters.add(PackedOpsData.ints);
    parameters.add(opCount);

    return parameters;
  }

  void releaseArrays(V8Array[] typedArrays) {
    for (int i = 0; i < typedArrays.length; i++) {
      typedArrays[i].release();
    }
  }

  /**
   * Wraps the list under the packedOperations key, the same key handleDraw tests for.
   */
  Map<String,Object> createPackedOperationsProperties( List<Object> packedOperations ) {
    Map<String,Object> properties = new HashMap<String,Object>();
    properties.put( "packedOperations", packedOperations );
    return properties;
  }

  /**
   * The sub-arrays and the outer array are released even when loading fails, before the map is
   * built.
   */
  private Map<String,Object> createPackedOperationsProperties( V8Object drawProperties ) {
    List<Object> packedOperations;

    V8Array v8Packed = drawProperties.getArray( "packedOperations" );
    V8Array[] packedArrays = getTypedArrays(v8Packed);
    try {
      int opCount = loadTypedArrays( packedArrays );
      packedOperations = setPackedOperationsParameters( opCount );
    } finally {
      releaseArrays( packedArrays );
      v8Packed.release();
    }

    return createPackedOperationsProperties( packedOperations );
  }

  /**
   * Static buffers shared by every bridge instance and every packed draw; each one starts with 10
   * slots.
   */
  static class PackedOpsData {
    private static final int INITIAL_ARRAY_SIZE = 10;

    static int[] opCodes = new int[INITIAL_ARRAY_SIZE];
    static double[] doubles = new double[INITIAL_ARRAY_SIZE];
    static boolean[] booleans = new boolean[INITIAL_ARRAY_SIZE];
    static String[] strings = new String[INITIAL_ARRAY_SIZE];
    static int[] ints = new int[INITIAL_ARRAY_SIZE];
  }

}
