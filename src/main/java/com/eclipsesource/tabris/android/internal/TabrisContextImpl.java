/*
 * Implements TabrisContext by passing every call through to the activity it was built with. The
 * widget toolkit and root layout come straight from the activity. The four registries and the
 * image provider are read from that toolkit on each call. Nothing is cached, so each result
 * reflects whatever the activity returns at that moment.
 */
package com.eclipsesource.tabris.android.internal;

import android.view.ViewGroup;

import com.eclipsesource.tabris.android.ListenerRegistry;
import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.OperatorRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandlerRegistry;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.ImageProvider;

public class TabrisContextImpl implements TabrisContext {

  /**
   * The activity is the only state held; every getter reads through it.
   */
  private final TabrisActivity tabrisActivity;

  public TabrisContextImpl(TabrisActivity tabrisActivity) {
    this.tabrisActivity = tabrisActivity;
  }

  @Override
  public IAndroidWidgetToolkit getWidgetToolkit() {
    // Returns the toolkit as the activity gives it, possibly null. The getters below instead call
    // a method on it directly.
    return tabrisActivity.getWidgetToolkit();
  }

  @Override
  public ObjectRegistry getObjectRegistry() {
    // Requires the activity to return a non-null toolkit; otherwise this call throws
    // NullPointerException. The same holds for the other registry and image provider getters.
    return tabrisActivity.getWidgetToolkit().getObjectRegistry();
  }

  @Override
  public OperatorRegistry getOperatorRegistry() {
    return tabrisActivity.getWidgetToolkit().getOperatorRegistry();
  }

  @Override
  public ObjectHandlerRegistry getObjectHandlerRegistry() {
    return tabrisActivity.getWidgetToolkit().getObjectHandlerRegistry();
  }

  @Override
  public ImageProvider getImageProvider() {
    return tabrisActivity.getWidgetToolkit().getImageProvider();
  }

  @Override
  public ListenerRegistry getListenerRegistry() {
    return tabrisActivity.getWidgetToolkit().getListenerRegistry();
  }

  @Override
  public ViewGroup getRootLayout() {
    // Reads the layout from the activity itself, not from the toolkit, so it does not depend on a
    // toolkit being present.
    return tabrisActivity.getRootLayout();
  }
}
