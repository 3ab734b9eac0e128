/*
 * Skeleton Operator whose set, listen and destroy do nothing and whose get, call and
 * getPropertyHandler return null, so subclasses override only the operations their type supports.
 * create stays abstract and getType is left unimplemented, so concrete subclasses must supply
 * both.
 */
package com.eclipsesource.tabris.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class AbstractOperator<T> implements Operator<T> {

  @NonNull
  @Override
  public abstract T create( @NonNull String id, @NonNull Properties properties );

  @Override
  public void set( @NonNull T target, @NonNull Properties properties ) {
  }

  @Nullable
  @Override
  public Object get( @NonNull T target, @NonNull String property ) {
    return null;
  }

  @Nullable
  @Override
  public Object call( @NonNull T target, @NonNull String methodName, @NonNull Properties parameters ) {
    return null;
  }

  @Override
  public void listen( @NonNull String id, @NonNull T target, @NonNull String eventName, boolean doListen ) {
  }

  @Override
  public void destroy( @NonNull T target ) {
  }

  @Override
  public PropertyHandler<T> getPropertyHandler( @NonNull T target ) {
    return null;
  }
}
