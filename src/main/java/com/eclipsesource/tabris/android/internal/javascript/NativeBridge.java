package com.eclipsesource.tabris.android.internal.javascript;

import android.util.Base64;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.Operator;
import com.eclipsesource.tabris.android.OperatorRegistry;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandler;
import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The protocol handler for every object that ObjectBridge does not own: each operation goes to the
 * Operator registered for the object's type, with the converted JavaScript values as Properties
 * (nested objects become nested Properties). Created objects are registered in the ObjectRegistry
 * by their id. As in ObjectBridge, a failing operation does not throw: it is reported as a warning
 * on the console.
 * <p>
 * It also loads the app's files for JavaScript through the ResourceLoader.
 */
@SuppressWarnings("unchecked")
public class NativeBridge {

  /**
   * Appended to the script's URI: "app.js" is signed by "app.js.sig.base64".
   */
  private static final String SIGNATURE_SUFFIX = ".sig.base64";

  private final TabrisActivity activity;
  private final Console console;
  private final ResourceLoader<String> resourceLoader;

  public NativeBridge(TabrisActivity activity, Console console, ResourceLoader<String> resourceLoader) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.console = console;
    this.resourceLoader = resourceLoader;
  }

  /**
   * The text of the resource, or null when it can not be loaded, so JavaScript can probe for
   * files.
   */
  public String load(String url) {
    try {
      // Only RuntimeExceptions become null; Errors reach the caller.
      return resourceLoader.load(url);
    } catch (RuntimeException exception) {
      activity.logDebug(TabrisActivity.LOG_TAG, "Could not load '" + url + "': " + exception.getMessage());
      return null;
    }
  }

  /**
   * The Base64 decoded content of the "&lt;uri&gt;.sig.base64" file next to the script, or null when
   * there is none.
   */
  public byte[] loadSignature(String uri) {
    String signature = load(uri + SIGNATURE_SUFFIX);
    // Text that is not valid Base64 makes decode throw IllegalArgumentException to the caller.
    return signature == null ? null : Base64.decode(signature, Base64.DEFAULT);
  }

  /**
   * The operator's create gets the id; the object is registered before the initial properties are
   * set, so property setters can already find it.
   */
  public void create(String id, String type, Object properties) {
    try {
      Operator operator = getOperatorRegistry().get(type);
      if (operator == null) {
        // Caught below and logged like any other failure of the call.
        throw new IllegalStateException("Unknown type");
      }
      Properties createProperties = toProperties(properties);
      // The same Properties go to create and then to the setters, so each initial property reaches
      // both.
      Object object = operator.create(id, createProperties);
      // A null result is neither registered nor given properties; later operations on the id log
      // "Unknown object".
      if (object != null) {
        getObjectRegistry().register(id, object, type);
        setProperties(operator, object, createProperties);
      }
    } catch (Throwable throwable) {
      log(throwable, "Could not process 'create' with " + properties + " for type '" + type + "' ('" + id + "'). Cause: " + throwable + ".");
    }
  }

  public void set(String id, Object properties) {
    try {
      ObjectRegistry.Entry entry = getEntryChecked(id);
      setProperties(getOperatorChecked(entry), entry.getObject(), toProperties(properties));
    } catch (Throwable throwable) {
      log(throwable, "Could not process 'set' with " + properties + " " + createLogSuffix(id, throwable));
    }
  }

  /**
   * The property handler answers first; when it has no value the operator is asked.
   */
  public Object get(String id, String property) {
    try {
      ObjectRegistry.Entry entry = getEntryChecked(id);
      Operator operator = getOperatorChecked(entry);
      Object object = entry.getObject();
      Object result = null;
      PropertyHandler propertyHandler = operator.getPropertyHandler(object);
      if (propertyHandler != null) {
        // A null from the handler cannot be told apart from no value, so the operator is also
        // asked for null properties.
        result = propertyHandler.get(object, property);
      }
      if (result == null) {
        result = operator.get(object, property);
      }
      return result;
    } catch (Throwable throwable) {
      log(throwable, "Could not process 'get' for property '" + property + "' " + createLogSuffix(id, throwable));
      // JavaScript gets null for a failed get, the same as for a property without a value.
      return null;
    }
  }

  public Object call(String id, String method, Object params) {
    try {
      ObjectRegistry.Entry entry = getEntryChecked(id);
      return getOperatorChecked(entry).call(entry.getObject(), method, toProperties(params));
    } catch (Throwable throwable) {
      log(throwable, "Could not process 'call' for method '" + method + "(" + params + ")' " + createLogSuffix(id, throwable));
      return null;
    }
  }

  /**
   * The event is recorded on the RemoteObject before the operator attaches a listener, and
   * removed only after the operator detached it, so the operator sees the event still active
   * while it decides whether its listener is still needed.
   */
  public void listen(String id, String event, boolean listen) {
    try {
      ObjectRegistry.Entry entry = getEntryChecked(id);
      Operator operator = getOperatorChecked(entry);
      RemoteObject remoteObject = entry.getRemoteObject();
      if (listen) {
        remoteObject.addListen(event);
        operator.listen(id, entry.getObject(), event, true);
      } else {
        operator.listen(id, entry.getObject(), event, false);
        remoteObject.removeListen(event);
      }
    } catch (Throwable throwable) {
      log(throwable, "Could not process 'listen' for '" + event + "=" + listen + "' " + createLogSuffix(id, throwable));
    }
  }

  /**
   * An id that is not registered (any more) is ignored.
   */
  public void destroy(String id) {
    try {
      ObjectRegistry.Entry entry = getObjectRegistry().getEntryById(id);
      if (entry != null) {
        Operator operator = getOperatorChecked(entry);
        // The operator destroys before the id is unregistered, so it can still look the object up;
        // if destroy throws, the id stays registered.
        operator.destroy(entry.getObject());
        getObjectRegistry().unregister(id);
      }
    } catch (Throwable throwable) {
      log(throwable, "Could not process 'destroy' " + createLogSuffix(id, throwable));
    }
  }

  /**
   * The handler and then the operator each get the full set of properties.
   */
  private void setProperties(Operator operator, Object object, Properties properties) {
    PropertyHandler propertyHandler = operator.getPropertyHandler(object);
    if (propertyHandler != null) {
      propertyHandler.set(object, properties);
    }
    operator.set(object, properties);
  }

  private ObjectRegistry.Entry getEntryChecked(String id) {
    ObjectRegistry.Entry entry = getObjectRegistry().getEntryById(id);
    if (entry == null) {
      throw new IllegalStateException("Unknown object");
    }
    return entry;
  }

  private Operator getOperatorChecked(ObjectRegistry.Entry entry) {
    Operator operator = getOperatorRegistry().get(entry.getType());
    if (operator == null) {
      throw new IllegalStateException("No operator for type '" + entry.getType() + "'");
    }
    return operator;
  }

  /**
   * Anything but a Map, including null, gives empty Properties; keys become strings, so key 1
   * becomes "1".
   */
  private Properties toProperties(Object value) {
    Properties properties = new Properties();
    if (value instanceof Map) {
      for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
        properties.add(String.valueOf(entry.getKey()), convert(entry.getValue()));
      }
    }
    return properties;
  }

  /**
   * Recurses: a Map becomes Properties, a List becomes a new list of converted elements, so lists
   * nested in lists are converted too; other values pass through.
   */
  private Object convert(Object value) {
    Object result = value;
    if (value instanceof Map) {
      result = toProperties(value);
    } else if (value instanceof List) {
      List<Object> list = new ArrayList<Object>();
      for (Object element : (List<Object>) value) {
        list.add(convert(element));
      }
      result = list;
    }
    return result;
  }

  /**
   * Every failure in this class is logged here instead of being thrown to JavaScript.
   */
  private void log(Throwable throwable, String message) {
    // As in ObjectBridge: the stack trace only in debug mode, the warning always on the console.
    if (activity.isDebugMode()) {
      activity.logError(message, throwable);
    }
    console.print(Console.LogLevel.WARN, message);
  }

  private String createLogSuffix(String id, Throwable throwable) {
    // Null for an unknown id, which the message names as "object".
    String type = getObjectRegistry().getObjectType(id);
    return "on " + (type == null ? "object" : type) + " ('" + id + "'). Cause: " + throwable + ".";
  }

  /**
   * Read from the activity on each call instead of being kept in a field.
   */
  private ObjectRegistry getObjectRegistry() {
    return activity.getWidgetToolkit().getObjectRegistry();
  }

  private OperatorRegistry getOperatorRegistry() {
    return activity.getWidgetToolkit().getOperatorRegistry();
  }
}
