package com.eclipsesource.tabris.android;

import static com.eclipsesource.tabris.android.internal.ParamCheck.notNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Native listener instances per object id, one per listener class, so a listener attached to a
 * view can be found again by the id and its class.
 */
public class ListenerRegistry {

  /**
   * Outer key is the object id; the inner map keys by the listener's runtime class and keeps
   * registration order.
   */
  private final Map<String, Map<Class<?>, Object>> listeners;

  public ListenerRegistry() {
    listeners = new HashMap<String, Map<Class<?>, Object>>();
  }

  /**
   * A listener of the same class registered earlier for the id is replaced.
   */
  public void registerListener(String id, Object listener) {
    notNull(id, "id");
    notNull(listener, "listener");
    Map<Class<?>, Object> listenersOfId = listeners.get(id);
    if (listenersOfId == null) {
      listenersOfId = new LinkedHashMap<Class<?>, Object>();
      listeners.put(id, listenersOfId);
    }
    // Keyed by runtime class, so a subclass instance takes its own slot and does not replace a
    // listener of its superclass.
    listenersOfId.put(listener.getClass(), listener);
  }

  /**
   * Null when no listener of the given type is registered for the id.
   */
  public <T> T findListener(String id, Class<T> type) {
    Map<Class<?>, Object> listenersOfId = listeners.get(id);
    if (listenersOfId != null) {
      for (Object listener : listenersOfId.values()) {
        // isInstance also matches subclasses and interface implementations; with several matches
        // the earliest registered wins.
        if (type.isInstance(listener)) {
          return type.cast(listener);
        }
      }
    }
    return null;
  }

  /**
   * Returns the removed listener, or null when none of the given type was registered for the id.
   */
  public <T> T unregisterListener(String id, Class<T> type) {
    Map<Class<?>, Object> listenersOfId = listeners.get(id);
    if (listenersOfId != null) {
      Iterator<Object> iterator = listenersOfId.values().iterator();
      while (iterator.hasNext()) {
        Object listener = iterator.next();
        if (type.isInstance(listener)) {
          // Only the first match is removed; an id left without listeners is dropped from the
          // outer map.
          iterator.remove();
          if (listenersOfId.isEmpty()) {
            listeners.remove(id);
          }
          return type.cast(listener);
        }
      }
    }
    return null;
  }

  /**
   * Removes every listener of the id; an unknown id is ignored.
   */
  public void unregisterAllListeners(String id) {
    listeners.remove(id);
  }

}
