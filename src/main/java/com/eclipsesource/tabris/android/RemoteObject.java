/*
 * Represents an object with an id that sends event notifications through an IMessageSender. Event
 * types are recorded in a listener list, and notify sends only when the type is currently listened
 * to. It returns the sender's response, or null when nothing was sent. Hashing and equality rest
 * on the id alone.
 */
package com.eclipsesource.tabris.android;

import static com.eclipsesource.tabris.android.internal.ParamCheck.notNull;
import static com.eclipsesource.tabris.android.internal.ParamCheck.notNullOrEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class RemoteObject {

  private final String id;
  /**
   * This is a list, not a set: a type added twice needs two removals before notify stops sending,
   * because remove drops one occurrence.
   */
  private final List<String> listeners;
  private final IMessageSender sender;

  public RemoteObject(String id, IMessageSender sender) {
    this.id = notNull(id, "id");
    this.sender = notNull(sender, IMessageSender.class);
    listeners = new ArrayList<String>();
  }

  public String getId() {
    return id;
  }

  public void addListen(String eventType) {
    notNullOrEmpty(eventType, "eventType");
    listeners.add(eventType);
  }

  public void removeListen(String eventType) {
    notNullOrEmpty(eventType, "eventType");
    listeners.remove(eventType);
  }

  public boolean isListeningToEvent(String eventType) {
    notNullOrEmpty(eventType, "eventType");
    return listeners.contains(eventType);
  }

  public Object notify(String eventType) {
    return notify(eventType, null);
  }

  /**
   * Wraps a single key/value pair into a map; the key is not checked.
   */
  public Object notify(String eventType, String key, Object value) {
    Map<String, Object> properties = new HashMap<String, Object>();
    properties.put(key, value);
    return notify(eventType, properties);
  }

  public Object notify(String eventType, Map<String, Object> properties) {
    notNullOrEmpty(eventType, "eventType");
    Object response = null;
    if (listeners.contains(eventType)) {
      // A null properties map is replaced by an empty map, so the sender always receives a map.
      Map<String, Object> safeMap = properties == null ? Collections.<String, Object> emptyMap() : properties;
      response = sender.sendNotify(id, eventType, safeMap);
    }
    return response;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    if (this == obj) {
      result = true;
    } else if (obj instanceof RemoteObject) {
      RemoteObject otherObject = (RemoteObject) obj;
      result = id.equals(otherObject.id);
    }
    return result;
  }

}
