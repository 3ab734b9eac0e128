/*
 * Contract for handling one object type: getType names the type, create builds an instance from an
 * id and properties, and set, get, call, listen and destroy then act on that instance.
 */
package com.eclipsesource.tabris.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface Operator<T> {

  @NonNull
  String getType();

  T create( @NonNull String id, @NonNull Properties properties );

  void set( @NonNull T target, @NonNull Properties properties );

  @Nullable
  Object get( @NonNull T target, @NonNull String property );

  @Nullable
  Object call( @NonNull T target, @NonNull String methodName, @NonNull Properties parameters );

  void listen( @NonNull String id, @NonNull T target, @NonNull String eventName, boolean doListen );

  void destroy( @NonNull T target );

  PropertyHandler getPropertyHandler( @NonNull T target );
}
