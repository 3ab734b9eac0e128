/*
 * Holds the gesture recognizers of one view and fans each touch event out to them and to the
 * recognizers held by its ancestors. On a touch, the view first handles the event itself. Next,
 * the event goes up the parent chain to the holders registered on remote-backed ancestor widgets.
 * Last, this holder's own recognizers run. An ancestor recognizer is skipped when a recognizer of
 * the same class has already had the event in a nearer holder. The excludes set shared along the
 * walk enforces this.
 */
package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.ViewParentVisitor;
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeTouchListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisOnTouchListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisOnTouchListenerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GestureRecognizerHolder extends TabrisOnTouchListenerAdapter {

  private final List<IGestureRecognizer> gestureRecognizers;

  public GestureRecognizerHolder() {
    this.gestureRecognizers = new ArrayList<IGestureRecognizer>();
  }

  @Override
  public boolean onTouch( final View view, final MotionEvent motionEvent ) {
    // The view handles the event itself before any recognizer sees it, so normal widget behaviour
    // such as clicks or scrolling still applies.
    view.onTouchEvent( motionEvent );
    // Ancestors are fed before this holder's own recognizers. Their return values are ignored, so
    // only the recognizers of this holder decide the result of onTouch.
    dispatchEventToParentGestureRecognizers( view, motionEvent );
    return handleMotionEvent( view, motionEvent, Collections.<Class>emptySet() );
  }

  private void dispatchEventToParentGestureRecognizers( final View view,
                                                        final MotionEvent motionEvent )
  {
    // Starts with this holder's own recognizer classes. A parent recognizer of the same class as
    // one attached here is then not triggered a second time by the same event.
    Set<Class> alreadyHandledGestureRecognizers = new HashSet<Class>();
    addToExcludes( alreadyHandledGestureRecognizers, gestureRecognizers );
    ViewParentVisitor
        .accept( view.getParent(),
                 new ParentGestureVisitor( view, motionEvent, alreadyHandledGestureRecognizers ) );
  }


  protected boolean handleMotionEvent( final View view,
                                       final MotionEvent motionEvent,
                                       final Set<Class> excludes )
  {
    // Uses the non-short-circuit "|=", so every recognizer that is not excluded still receives the
    // event after another one has returned true. For example, results false and true give true,
    // and both recognizers have run.
    boolean result = false;
    for( int i = 0; i < gestureRecognizers.size(); i++ ) {
      IGestureRecognizer gestureRecognizer = gestureRecognizers.get( i );
      // Exclusion is by exact runtime class, not by subtype, so a subclass of an excluded
      // recognizer still receives the event.
      if( !excludes.contains( gestureRecognizer.getClass() ) ) {
        result |= gestureRecognizer.onTouch( view, motionEvent );
      }
    }
    return result;
  }


  public void addGestureRecognizer( final IGestureRecognizer gestureRecognizer ) {
    // A recognizer that is already held (by equals) is not added again, so it cannot receive the
    // same event twice from this holder.
    if( !gestureRecognizers.contains( gestureRecognizer ) ) {
      gestureRecognizers.add( gestureRecognizer );
    }
  }

  public boolean removeGestureRecognizer( final IGestureRecognizer gestureRecognizer ) {
    return gestureRecognizers.remove( gestureRecognizer );
  }


  public boolean hasGestureRecognizers() {
    return !gestureRecognizers.isEmpty();
  }

  @SuppressWarnings( "unchecked" )
  public <T extends IGestureRecognizer> T getGestureRecognizer( final Class<T> gestureRecognizer ) {
    T result = null;
    for( IGestureRecognizer current : gestureRecognizers ) {
      // Returns the first held recognizer whose class is the requested type or a subtype of it, in
      // insertion order. Returns null when none matches.
      if( gestureRecognizer.isAssignableFrom( current.getClass() ) ) {
        result = ( T )current;
        break;
      }
    }
    return result;
  }

  protected List<IGestureRecognizer> getGestureRecognizers() {
    // Returns the internal list itself, so a parent dispatch sees the recognizers held at that
    // moment.
    return gestureRecognizers;
  }

  private static void addToExcludes( final Set<Class> excludes,
                                     final List<IGestureRecognizer> gestureRecognizers )
  {
    for( int i = 0; i < gestureRecognizers.size(); i++ ) {
      excludes.add( gestureRecognizers.get( i ).getClass() );
    }
  }

  /**
   * Visits each ancestor as a ViewGroup. The event is passed unchanged with the originating child
   * view, so parent recognizers receive coordinates relative to that child, not to the parent.
   */
  private static class ParentGestureVisitor extends ViewParentVisitor.ViewParentTypeVisitor<ViewGroup> {

    private final View view;
    private final MotionEvent event;
    private final TabrisActivity activity;
    private final Set<Class> excludes;

    public ParentGestureVisitor( final View view,
                                 final MotionEvent event,
                                 final Set<Class> excludes )
    {
      super( ViewGroup.class );
      this.view = view;
      this.event = event;
      this.excludes = excludes;
      this.activity = ActivityUtil.getTabrisActivity( view );
    }

    @Override
    public void doVisit( final ViewGroup viewParent ) {
      RemoteObject remoteObject = activity.getRemoteObject( viewParent );
      // Only ancestors that are backed by a remote object and have a registered
      // CompositeTouchListener can contribute recognizers. Other parents are passed over.
      if( remoteObject != null ) {
        CompositeTouchListener compositeListener = activity.getWidgetToolkit().getListenerRegistry()
            .findListener( remoteObject.getId(), CompositeTouchListener.class );
        if( compositeListener != null ) {
          dispatchEvent( compositeListener.getListeners() );
        }
      }
    }

    private void dispatchEvent( final ArrayList<TabrisOnTouchListener> listeners ) {
      for( int i = 0; i < listeners.size(); i++ ) {
        TabrisOnTouchListener tabrisOnTouchListener = listeners.get( i );
        if( tabrisOnTouchListener instanceof GestureRecognizerHolder ) {
          GestureRecognizerHolder parentHolder = ( GestureRecognizerHolder )tabrisOnTouchListener;
          parentHolder.handleMotionEvent( view, event, excludes );
          // Added after dispatching, so the recognizers of this parent run even if a sibling
          // holder on the same parent held the same class. Holders further up then skip those
          // classes.
          addToExcludes( excludes, parentHolder.getGestureRecognizers() );
        }
      }
    }
  }
}
