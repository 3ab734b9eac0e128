/*
 * No-op PropertyHandler: set ignores its arguments and get returns null for every property.
 */
package com.eclipsesource.tabris.android;

import android.support.annotation.NonNull;

public class PropertyHandlerAdapter<T> implements PropertyHandler<T> {

  @Override
  public void set(@NonNull T object, @NonNull Properties properties) {

  }

  @Override
  public Object get(@NonNull T object, @NonNull String property) {
    return null;
  }
}
