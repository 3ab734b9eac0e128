/*
 * Applies a batch of Properties to a T and reads one property back.
 */
package com.eclipsesource.tabris.android;

import android.support.annotation.NonNull;

public interface PropertyHandler<T> {

  void set(@NonNull T object, @NonNull Properties properties);

  Object get(@NonNull T object, @NonNull String property);

}
