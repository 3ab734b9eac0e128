package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;

/**
 * Boots an app in the activity: first the widget toolkit is created, then the app is run.
 */
public interface IBootStrategy {

  IAndroidWidgetToolkit createWidgetToolkit();

  /**
   * Runs after createWidgetToolkit, since operators register into that toolkit's registries.
   */
  void run();

}
