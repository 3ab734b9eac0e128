package com.eclipsesource.tabris.android;

import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandlerRegistry;

/**
 * Base contract of the widget toolkit: the registries of one running app, execution on the UI
 * thread, conversion between device independent units and pixels, and disposal.
 */
public interface IWidgetToolkit {

  /**
   * Ends the toolkit of one running app together with its registries.
   */
  void dispose();

  ObjectRegistry getObjectRegistry();

  OperatorRegistry getOperatorRegistry();

  ObjectHandlerRegistry getObjectHandlerRegistry();

  ListenerRegistry getListenerRegistry();

  TypefaceRegistry getTypefaceRegistry();

  void executeInUiThread(Runnable runnable);

  /**
   * delayMillis is in milliseconds.
   */
  void executeDelayedInUiThread(Runnable runnable, long delayMillis);

  /**
   * Device independent units to pixels.
   */
  int multiplyByDensityFactor(int value);

  /**
   * Float variant for values with fractions.
   */
  float multiplyByDensityFactor(float value);

  /**
   * Pixels to device independent units.
   */
  int divideByDensityFactor(int value);

  /**
   * Float variant for values with fractions.
   */
  float divideByDensityFactor(float value);

}
