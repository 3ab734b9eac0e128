package com.eclipsesource.tabris.android.internal.javascript.resource;

/**
 * Turns the bytes of a loaded resource into the type the caller needs.
 */
public interface ResourceTypeAdapter<T> {

  /**
   * Gets the complete bytes of the resource; failures must be thrown unchecked, as ResourceLoader
   * only catches IOException.
   */
  T adapt(byte[] data);

}
