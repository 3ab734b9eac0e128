/*
 * Builds one instance of each built-in operator and object handler and puts them into the
 * registries of the activity's widget toolkit. The TabrisContext is made once in the constructor
 * and handed to every operator and handler that takes one. The constructor does not touch the
 * toolkit; only the register helpers do, and they fetch it from the activity on every call. So
 * loadInternalOperators needs the activity's toolkit to exist already.
 */
package com.eclipsesource.tabris.android.internal;

import android.widget.Button;

import com.eclipsesource.tabris.android.Operator;
import com.eclipsesource.tabris.android.OperatorRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandlerRegistry;
import com.eclipsesource.tabris.android.internal.nativeobject.button.ButtonHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite;
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.drawer.DrawerHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmapHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.ActionHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.NavigationViewHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.PageHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.popover.PopoverHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.radiobutton.RadioButtonHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.switchbutton.SwitchHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.tab.TabFolderHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.tab.TabHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.textdecoder.TextDecoderHandler;
import com.eclipsesource.tabris.android.internal.nativeobject.textencoder.TextEncoderHandler;
import com.eclipsesource.tabris.android.internal.operator.AnimationOperator;
import com.eclipsesource.tabris.android.internal.operator.AppOperator;
import com.eclipsesource.tabris.android.internal.operator.CanvasOperator;
import com.eclipsesource.tabris.android.internal.operator.DeviceOperator;
import com.eclipsesource.tabris.android.internal.operator.GestureRecognizerOperator;
import com.eclipsesource.tabris.android.internal.operator.HttpRequestCookieStoreOperator;
import com.eclipsesource.tabris.android.internal.operator.HttpRequestOperator;
import com.eclipsesource.tabris.android.internal.operator.PrinterOperator;
import com.eclipsesource.tabris.android.internal.operator.RefreshCompositeOperator;
import com.eclipsesource.tabris.android.internal.operator.ScrollViewOperator;
import com.eclipsesource.tabris.android.internal.operator.SystemBarOperator;
import com.eclipsesource.tabris.android.internal.operator.TimeDialogOperator;
import com.eclipsesource.tabris.android.internal.operator.TimerOperator;
import com.eclipsesource.tabris.android.internal.operator.ToggleButtonOperator;
import com.eclipsesource.tabris.android.internal.operator.UiOperator;
import com.eclipsesource.tabris.android.internal.operator.VideoOperator;
import com.eclipsesource.tabris.android.internal.operator.WebSocketOperator;
import com.eclipsesource.tabris.android.internal.operator.WebViewCookieStoreOperator;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.view.NavigationBar;
import com.eclipsesource.tabris.android.internal.toolkit.view.StatusBar;
import com.eclipsesource.tabris.launchmonitor.LaunchMonitorOperator;

/**
 * Registers the operators and object handlers of the runtime in the registries of the activity's
 * widget toolkit. All share one TabrisContext.
 */
public class OperatorLoader {

  /**
   * Passed to most operators and handlers, and the source of the widget toolkit whose registries
   * are filled; rejected when null.
   */
  private final TabrisActivity activity;
  /**
   * Not checked for null; only AppOperator and VideoOperator get it, to resolve paths of the app.
   */
  private final IAbsoluteUriBuilder uriBuilder;
  /**
   * One context per loader, so every operator and handler made by loadInternalOperators shares the
   * same instance.
   */
  private final TabrisContext tabrisContext;

  public OperatorLoader(TabrisActivity activity, IAbsoluteUriBuilder uriBuilder) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.uriBuilder = uriBuilder;
    // Only the context is built here; no registry is touched until a load method runs.
    this.tabrisContext = new TabrisContextImpl(activity);
  }

  /**
   * Throws a NullPointerException at the first registration if activity.getWidgetToolkit() still
   * returns null. The key of each operator comes from its own getType(), not from this list.
   */
  public void loadInternalOperators() {
    registerOperator(new AppOperator(activity, tabrisContext, uriBuilder));
    registerOperator(new AnimationOperator(tabrisContext));
    registerOperator(new ScrollViewOperator(activity, tabrisContext));
    registerOperator(new DeviceOperator(activity, tabrisContext));
    registerOperator(new GestureRecognizerOperator(tabrisContext));
    registerOperator(new HttpRequestCookieStoreOperator(activity));
    registerOperator(new HttpRequestOperator(activity, tabrisContext));
    registerOperator(new PrinterOperator(activity));
    registerOperator(new RefreshCompositeOperator(activity, tabrisContext));
    registerOperator(new TimeDialogOperator(activity));
    registerOperator(new TimerOperator(activity));
    registerOperator(new ToggleButtonOperator(activity, tabrisContext));
    registerOperator(new UiOperator(activity));
    registerOperator(new VideoOperator(activity, tabrisContext, uriBuilder));
    registerOperator(new WebSocketOperator(activity));
    // The only operator here built without the activity or the context.
    registerOperator(new WebViewCookieStoreOperator());
    registerOperator(new LaunchMonitorOperator(activity, tabrisContext));
    // Two instances of one class, told apart by the type string given to each, and each with a
    // constructor reference that makes its own bar view.
    registerOperator(new SystemBarOperator("tabris.StatusBar", activity, StatusBar::new));
    registerOperator(new SystemBarOperator("tabris.NavigationBar", activity, NavigationBar::new));
    registerOperator(new CanvasOperator(activity, tabrisContext));

    // Object handlers go to a separate registry from operators, and register takes only the
    // handler, so the handler supplies its own key.
    registerObjectHandler(new CompositeHandler<Composite>(activity, tabrisContext));
    registerObjectHandler(new ButtonHandler<Button>(activity, tabrisContext));
    registerObjectHandler(new SwitchHandler(activity, tabrisContext));
    registerObjectHandler(new RadioButtonHandler(activity, tabrisContext));
    registerObjectHandler(new TabHandler(activity, tabrisContext));
    registerObjectHandler(new DrawerHandler(activity, tabrisContext));
    registerObjectHandler(new TextDecoderHandler(tabrisContext));
    registerObjectHandler(new TextEncoderHandler(tabrisContext));
    registerObjectHandler(new TabFolderHandler(activity, tabrisContext));
    registerObjectHandler(new NavigationViewHandler(activity, tabrisContext));
    registerObjectHandler(new PageHandler(activity, tabrisContext));
    registerObjectHandler(new ActionHandler(tabrisContext));
    registerObjectHandler(new PopoverHandler(activity, tabrisContext));
    registerObjectHandler(new ImageBitmapHandler(activity, tabrisContext));
  }

  /**
   * Operators of plug-ins would be registered here. This app bundles no plug-ins and the code has
   * no mechanism to discover them, so there is nothing to load.
   */
  public void loadExternalOperators() {
  }

  private void registerOperator(Operator operator) {
    // Fetched on every call rather than kept in a field, so it is always the registry of the
    // toolkit the activity returns at that moment.
    OperatorRegistry operatorRegistry = activity.getWidgetToolkit().getOperatorRegistry();
    operatorRegistry.register(operator.getType(), operator);
  }

  private void registerObjectHandler(ObjectHandler<?> handler) {
    // Fetched anew on every call, like the operator registry, so each handler goes to the toolkit
    // the activity returns at that moment.
    ObjectHandlerRegistry objectHandlerRegistry = activity.getWidgetToolkit().getObjectHandlerRegistry();
    objectHandlerRegistry.register(handler);
  }
}
