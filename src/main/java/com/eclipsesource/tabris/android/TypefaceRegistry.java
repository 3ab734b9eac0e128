/*
 * Keeps typefaces in a map keyed by id, so they can be looked up later by that same id.
 */
package com.eclipsesource.tabris.android;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import static com.eclipsesource.tabris.android.internal.ParamCheck.notNull;

/** Stores typefaces registered by id. */
public class TypefaceRegistry {

  private static final String PARAM_ID = "id";
  private Map<String, Typeface> registry = new HashMap<>();

  public void register(String id, Typeface typeface) {
    // Registering an id again replaces the earlier typeface; get returns null for an id never
    // registered.
    registry.put(notNull(id, PARAM_ID), notNull(typeface, Typeface.class));
  }

  public Typeface get(String id) {
    return registry.get(notNull(id, PARAM_ID));
  }

}
