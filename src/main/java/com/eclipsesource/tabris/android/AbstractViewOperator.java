/*
 * Base for operators whose targets are Android views. create delegates to createView and, when it
 * gets a view, wires a CompositeTouchListener and the toolkit's focus tracker to it. listen later
 * adds or removes a touch-event listener inside that composite, which it finds by widget id in the
 * listener registry, and handles a layout-change listener for resize. destroy hands each child
 * view to the handler or operator registered for its type, detaches the view from its parent and
 * unregisters its id and listeners. The activity and TabrisContext given to the constructor are
 * shared by all these steps.
 */
package com.eclipsesource.tabris.android;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandler;
import com.eclipsesource.tabris.android.internal.toolkit.util.ListenEventTester;
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeTouchListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.FocusTrackingListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.LayoutChangeListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.TouchEventTouchListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.ViewUtil;

public abstract class AbstractViewOperator<T extends View> extends AbstractOperator<T> {

  /**
   * Events served by the shared touch listener; the tester decides from these names when the
   * TouchEventTouchListener must be attached or removed.
   */
  private static final String[] TOUCH_EVENTS = new String[] {
    "touchStart", "touchMove", "touchEnd", "touchCancel", "longpress"
  };

  private final Activity activity;
  private final TabrisContext tabrisContext;
  private final ListenEventTester touchEventTester;

  /**
   * The activity must be a TabrisActivity whenever touch or resize events are listened to, because
   * the listener helpers cast it.
   */
  public AbstractViewOperator( Activity activity, TabrisContext tabrisContext ) {
    this.activity = ParamCheck.notNull( activity, Activity.class );
    this.tabrisContext = ParamCheck.notNull( tabrisContext, TabrisContext.class );
    this.touchEventTester = new ListenEventTester( TOUCH_EVENTS );
  }

  /**
   * Final, so that every created view gets the default listeners; subclasses supply the view
   * through createView. A null from createView is returned without registering anything.
   */
  @NonNull
  @Override
  public final T create( @NonNull String id, @NonNull Properties properties ) {
    T view = createView( properties );
    if( view != null ) {
      registerDefaultListeners( id, view );
    }
    return view;
  }

  /**
   * Default returns null, which makes create return null with no listeners; subclasses override
   * this to build the view.
   */
  public T createView( @NonNull Properties properties ) {
    return null;
  }

  /**
   * The composite is registered under the id here so attachTouchListener and removeTouchListener
   * can find it later by id; the focus tracker is both its first member and the focus-change
   * listener. Overrides must call super, or later touch listening finds no composite registered
   * under the id.
   */
  @CallSuper
  protected void registerDefaultListeners( String id, T view ) {
    CompositeTouchListener compositeTouchListener = new CompositeTouchListener();
    tabrisContext.getWidgetToolkit().getListenerRegistry().registerListener( id, compositeTouchListener );
    FocusTrackingListener focusTrackingListener = tabrisContext.getWidgetToolkit().getFocusTrackingListener();
    compositeTouchListener.addListener( focusTrackingListener );
    view.setOnTouchListener( compositeTouchListener );
    view.setOnFocusChangeListener( focusTrackingListener );
  }

  @CallSuper
  @Override
  public void listen( @NonNull String id, @NonNull T view, @NonNull String eventName, boolean doListen ) {
    // The tester decides from the event name, the flag and, on removal, the remote object whether
    // the touch listener must change; for example listen(id, view, "touchStart", true) attaches it
    // and makes the view clickable.
    if( touchEventTester.handlesEvent( eventName ) ) {
      if( touchEventTester.requiresListener( eventName, doListen ) ) {
        attachTouchListener( id );
        view.setClickable( true );
      } else if( touchEventTester.needsToRemoveListener( eventName, doListen,
                                                         tabrisContext.getObjectRegistry()
                                                                      .getRemoteObject( id ) ) )
      {
        // Clickable is cleared only when ViewUtil.shouldRemoveClickable agrees for this view.
        removeTouchListener( id );
        ViewUtil viewUtil = new ViewUtil( tabrisContext.getObjectRegistry(),
                                          tabrisContext.getListenerRegistry() );
        if( viewUtil.shouldRemoveClickable( view ) ) {
          view.setClickable( false );
        }
      }
    }
    // Handled separately from the touch branch; each call with doListen true adds a new
    // LayoutChangeListener to both the view and the registry.
    if( eventName.equals( "resize" ) ) {
      if( doListen ) {
        attachLayoutChangeListener( id );
      } else {
        removeLayoutChangeListener( id );
      }
    }
  }

  /**
   * The contains check keeps listens for several touch events, such as touchStart then touchEnd,
   * from adding a second TouchEventTouchListener to the composite.
   */
  private void attachTouchListener( String id ) {
    CompositeTouchListener compositeTouchListener
      = tabrisContext.getListenerRegistry().findListener( id, CompositeTouchListener.class );
    if( !compositeTouchListener.contains( TouchEventTouchListener.class ) ) {
      compositeTouchListener.addListener( new TouchEventTouchListener( ( TabrisActivity )activity, findView( id ) ) );
    }
  }

  /**
   * Removes every TouchEventTouchListener from the composite, leaving the focus tracker in place.
   */
  private void removeTouchListener( String id ) {
    CompositeTouchListener compositeTouchListener
      = tabrisContext.getListenerRegistry().findListener( id, CompositeTouchListener.class );
    compositeTouchListener.removeListeners( TouchEventTouchListener.class );
  }

  /**
   * Registering the same instance under the id lets removeLayoutChangeListener get it back to
   * detach from the view.
   */
  private void attachLayoutChangeListener( String id ) {
    LayoutChangeListener listener = new LayoutChangeListener( ( TabrisActivity )activity );
    findView( id ).addOnLayoutChangeListener( listener );
    tabrisContext.getListenerRegistry().registerListener( id, listener );
  }

  private void removeLayoutChangeListener( String id ) {
    LayoutChangeListener listener = tabrisContext.getListenerRegistry().unregisterListener( id, LayoutChangeListener.class );
    findView( id ).removeOnLayoutChangeListener( listener );
  }

  /**
   * A null view is ignored. The remote object is looked up by instance before its id is
   * unregistered, since that lookup needs the registration still in place; listeners for the id
   * are dropped last.
   */
  @CallSuper
  @Override
  public void destroy( @NonNull final T view ) {
    if( view != null ) {
      if( view instanceof ViewGroup ) {
        destroyChildren( ( ViewGroup )view );
      }
      ViewGroup parent = ( ViewGroup )view.getParent();
      if( parent != null ) {
        parent.removeView( view );
      }
      RemoteObject remoteObject = tabrisContext.getObjectRegistry().getRemoteObjectForObject( view );
      if( remoteObject != null ) {
        String id = remoteObject.getId();
        tabrisContext.getObjectRegistry().unregister( id );
        tabrisContext.getListenerRegistry().unregisterAllListeners( id );
      }
    }
  }

  /**
   * Walks from the last child to the first, so a child removed from this parent during its destroy
   * does not shift the indices still to visit. An ObjectHandler for the child's type wins over an
   * Operator; children without a remote object are skipped, and each registered child id is
   * unregistered even if neither is found.
   */
  private void destroyChildren( ViewGroup parentView ) {
    for( int i = parentView.getChildCount() - 1; i >= 0; i-- ) {
      View childView = parentView.getChildAt( i );
      RemoteObject remoteObject = tabrisContext.getObjectRegistry().getRemoteObjectForObject( childView );
      if( remoteObject != null ) {
        String id = remoteObject.getId();
        String type = tabrisContext.getObjectRegistry().getObjectType( id );
        ObjectHandler<Object> objectHandler = tabrisContext.getObjectHandlerRegistry().findByType( type );
        if( objectHandler != null ) {
          objectHandler.destroy( childView );
        } else {
          Operator operator = tabrisContext.getOperatorRegistry().get( type );
          if( operator != null ) {
            operator.destroy( childView );
          }
        }
        tabrisContext.getObjectRegistry().unregister( id );
      }
    }
  }

  private View findView( String id ) {
    return tabrisContext.getObjectRegistry().getObject( id, View.class );
  }

  protected Activity getActivity() {
    return this.activity;
  }

  protected TabrisContext getTabrisContext() {
    return this.tabrisContext;
  }
}
