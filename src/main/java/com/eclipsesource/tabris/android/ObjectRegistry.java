package com.eclipsesource.tabris.android;

import static com.eclipsesource.tabris.android.internal.ParamCheck.notNull;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the live native objects by protocol id. Each entry keeps the object, its type and
 * the RemoteObject made for the id by the factory. Objects are also found by identity, so the
 * RemoteObject of a native object can be looked up.
 * <p>
 * Methods are synchronized because some readers (such as the certificate check of HTTP clients)
 * run on background threads.
 */
public class ObjectRegistry {

  /**
   * Makes the RemoteObject that represents a registered object on the JavaScript side.
   */
  public interface RemoteObjectFactory {
    /**
     * Called once per register call, inside the registry's lock.
     */
    RemoteObject create(String id);
  }

  /**
   * One registered object with its id, type and RemoteObject.
   */
  public static class Entry {

    private final String id;
    private final Object object;
    private final String type;
    private final RemoteObject remoteObject;

    Entry(String id, Object object, String type, RemoteObject remoteObject) {
      this.id = id;
      this.object = object;
      this.type = type;
      this.remoteObject = remoteObject;
    }

    public String getId() {
      return id;
    }

    public String getType() {
      return type;
    }

    public Object getObject() {
      return object;
    }

    public RemoteObject getRemoteObject() {
      return remoteObject;
    }
  }

  private final RemoteObjectFactory remoteObjectFactory;
  private final Map<String, Entry> entriesById;
  /**
   * IdentityHashMap matches objects by ==, so two equal but distinct objects keep separate
   * entries.
   */
  private final Map<Object, Entry> entriesByObject;

  public ObjectRegistry(RemoteObjectFactory remoteObjectFactory) {
    this.remoteObjectFactory = notNull(remoteObjectFactory, RemoteObjectFactory.class);
    // Registration order, which getObjectByClass follows; registering an id again moves it to the
    // end.
    entriesById = new LinkedHashMap<String, Entry>();
    entriesByObject = new IdentityHashMap<Object, Entry>();
  }

  /**
   * Registering an id again replaces its earlier entry.
   */
  public synchronized void register(String id, Object object, String type) {
    notNull(id, "id");
    notNull(object, "object");
    // Drops the old entry, including its identity mapping, first; the id then gets a fresh
    // RemoteObject instead of reusing the old one.
    unregister(id);
    Entry entry = new Entry(id, object, type, remoteObjectFactory.create(id));
    entriesById.put(id, entry);
    // Registering the same object under a second id points the identity lookup at the newer entry.
    entriesByObject.put(object, entry);
  }

  /**
   * An unknown id is ignored.
   */
  public synchronized void unregister(String id) {
    Entry entry = entriesById.remove(id);
    // The object may have been registered again under another id; that entry stays.
    if (entry != null && entriesByObject.get(entry.getObject()) == entry) {
      entriesByObject.remove(entry.getObject());
    }
  }

  /**
   * Null when the id is not registered.
   */
  public synchronized Entry getEntryById(String id) {
    return entriesById.get(id);
  }

  /**
   * Null when the object is not registered.
   */
  public synchronized Entry getEntryByObject(Object object) {
    return entriesByObject.get(object);
  }

  public synchronized String getObjectType(String id) {
    Entry entry = entriesById.get(id);
    return entry == null ? null : entry.getType();
  }

  public synchronized Object getObject(String id) {
    Entry entry = entriesById.get(id);
    return entry == null ? null : entry.getObject();
  }

  /**
   * Null when the id is not registered or its object is not an instance of the given type.
   */
  public synchronized <T> T getObject(String id, Class<T> type) {
    Object object = getObject(id);
    // isInstance is false for null, so an unknown id also gives null.
    return type.isInstance(object) ? type.cast(object) : null;
  }

  public synchronized RemoteObject getRemoteObject(String id) {
    Entry entry = entriesById.get(id);
    return entry == null ? null : entry.getRemoteObject();
  }

  /**
   * Null when the object is not registered.
   */
  public synchronized RemoteObject getRemoteObjectForObject(Object object) {
    Entry entry = entriesByObject.get(object);
    return entry == null ? null : entry.getRemoteObject();
  }

  /**
   * The first registered object of the given class, or null; meant for objects that exist once,
   * such as the app or the status bar.
   */
  public synchronized <T> T getObjectByClass(Class<T> type) {
    // Walks in registration order, so the earliest still-registered match wins.
    for (Entry entry : entriesById.values()) {
      if (type.isInstance(entry.getObject())) {
        return type.cast(entry.getObject());
      }
    }
    return null;
  }

}
