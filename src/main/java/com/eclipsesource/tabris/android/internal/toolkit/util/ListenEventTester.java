/*
 * Checks requests against a fixed set of event names given at construction. The Properties
 * overloads ask whether any name appears as a property or holds true. The String overloads match a
 * single event name, and needsToRemoveListener weighs the object's currently listened events
 * against an unlisten request.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.RemoteObject;

import java.util.ArrayList;
import java.util.List;

public class ListenEventTester {

  private String[] events;

  public ListenEventTester(String[] events) {
    this.events = events;
  }

  public boolean handlesEvent(Properties properties) {
    for (int i = 0; i < events.length; i++) {
      if (properties.hasProperty(events[i])) {
        return true;
      }
    }
    return false;
  }

  public boolean handlesEvent(String event) {
    for (int i = 0; i < events.length; i++) {
      if (events[i].equals(event)) {
        return true;
      }
    }
    return false;
  }

  public boolean requiresListener(Properties properties) {
    for (int i = 0; i < events.length; i++) {
      if (properties.getBooleanSafe(events[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the listen flag for a known event and false for any other event.
   */
  public boolean requiresListener(String event, boolean listen) {
    for (int i = 0; i < events.length; i++) {
      if (events[i].equals(event)) {
        return listen;
      }
    }
    return false;
  }

  /**
   * True only when, among these names, the object listens to nothing but event itself and listen
   * is false. Example: with names "a" and "b" and the object listening to both, unlistening "a"
   * gives false because "b" is still active. Listening only to "a" gives true, and listening to
   * none gives false.
   */
  public boolean needsToRemoveListener(String event, boolean listen, RemoteObject remoteObject) {
    List<String> activeEvents = getActiveEvents(remoteObject);
    for (int i = 0; i < activeEvents.size(); i++) {
      String trigger = activeEvents.get(i);
      if (!event.equals(trigger) || listen) {
        return false;
      }
    }
    return !activeEvents.isEmpty() && !requiresListener(event, listen);
  }

  private List<String> getActiveEvents(RemoteObject remoteObject) {
    List<String> result = new ArrayList<>();
    for (int i = 0; i < events.length; i++) {
      String trigger = events[i];
      if (remoteObject.isListeningToEvent(trigger)) {
        result.add(trigger);
      }
    }
    return result;
  }
}
