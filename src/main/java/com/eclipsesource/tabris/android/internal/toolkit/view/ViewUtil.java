package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;

import com.eclipsesource.tabris.android.ListenerRegistry;
import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.RemoteObject;

/**
 * Decides whether a view can be made non-clickable again once one use that needed clicks has
 * ended.
 */
public class ViewUtil {

  private final ObjectRegistry objectRegistry;
  private final ListenerRegistry listenerRegistry;

  public ViewUtil( ObjectRegistry objectRegistry, ListenerRegistry listenerRegistry ) {
    this.objectRegistry = objectRegistry;
    this.listenerRegistry = listenerRegistry;
  }

  /**
   * True when no use that needs the view clickable remains: no touch event listener and no
   * pre-API 23 highlight listener in its composite touch listener, no highlight ripple in its
   * foreground, no "select" listener and no click listener. Compound buttons always stay
   * clickable, since their checked changes are always reported.
   */
  public boolean shouldRemoveClickable( View view ) {
    return !hasTouchUse( view ) && !hasHighlightUse( view ) && !hasSelectUse( view );
  }

  private boolean hasTouchUse( View view ) {
    CompositeTouchListener compositeTouchListener = getCompositeTouchListener( view );
    return compositeTouchListener != null && compositeTouchListener.contains( TouchEventTouchListener.class );
  }

  private boolean hasHighlightUse( View view ) {
    boolean result = false;
    // View.getForeground exists only from API 23, so older versions rely on the ShowTouchListener
    // check alone.
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
      result = view.getForeground() instanceof TabrisRippleDrawable;
    }
    CompositeTouchListener compositeTouchListener = getCompositeTouchListener( view );
    // && binds tighter than ||: the listener test only counts when a composite listener exists.
    return result || compositeTouchListener != null && compositeTouchListener.contains( ShowTouchListener.class );
  }

  private boolean hasSelectUse( View view ) {
    // A view without a remote object can still need clicks as a compound button or through a click
    // listener.
    RemoteObject remoteObject = objectRegistry.getRemoteObjectForObject( view );
    // The CompoundButton test comes first, so a compound button stays clickable whatever its
    // listeners.
    return view instanceof CompoundButton
           || view.hasOnClickListeners()
           || remoteObject != null && remoteObject.isListeningToEvent( "select" );
  }

  private CompositeTouchListener getCompositeTouchListener( View view ) {
    CompositeTouchListener result = null;
    RemoteObject remoteObject = objectRegistry.getRemoteObjectForObject( view );
    // A view that has no remote object has no composite touch listener, so it has no touch or
    // ShowTouchListener use.
    if( remoteObject != null ) {
      result = listenerRegistry.findListener( remoteObject.getId(), CompositeTouchListener.class );
    }
    return result;
  }
}
