/*
 * Gives one point of access to the shared registries, the widget toolkit, the root layout and the
 * image provider, so components can reach objects, handlers, listeners and operators.
 */
package com.eclipsesource.tabris.android;

import android.view.ViewGroup;

import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandlerRegistry;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.ImageProvider;

public interface TabrisContext {

  ObjectRegistry getObjectRegistry();

  IAndroidWidgetToolkit getWidgetToolkit();

  ObjectHandlerRegistry getObjectHandlerRegistry();

  ViewGroup getRootLayout();

  ListenerRegistry getListenerRegistry();

  ImageProvider getImageProvider();

  OperatorRegistry getOperatorRegistry();

}
