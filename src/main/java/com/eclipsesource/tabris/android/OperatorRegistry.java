/*
 * Maps each type string to its Operator in a HashMap, so registering a second operator under the
 * same type replaces the first one. Unknown types give null from get, and getAll returns a
 * read-only live view of the current operators rather than a snapshot.
 */
package com.eclipsesource.tabris.android;

import static com.eclipsesource.tabris.android.internal.ParamCheck.notNull;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OperatorRegistry {

  private static final String PARAM_TYPE = "type";

  private final Map<String, Operator> registry;

  public OperatorRegistry() {
    registry = new HashMap<String, Operator>();
  }

  public void register(String type, Operator operator) {
    notNull(type, PARAM_TYPE);
    notNull(operator, Operator.class);
    registry.put(type, operator);
  }

  public void unregister(String type) {
    notNull(type, PARAM_TYPE);
    registry.remove(type);
  }

  public Operator get(String type) {
    notNull(type, PARAM_TYPE);
    return registry.get(type);
  }

  public Collection<Operator> getAll() {
    return Collections.unmodifiableCollection(registry.values());
  }

}
