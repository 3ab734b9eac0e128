package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The one touch listener a view holds; it hands every event to all of its listeners in the order
 * they were added.
 */
public class CompositeTouchListener implements View.OnTouchListener {

  private final ArrayList<TabrisOnTouchListener> listeners;

  public CompositeTouchListener() {
    listeners = new ArrayList<TabrisOnTouchListener>();
  }

  /**
   * Every listener gets the event, even after one has consumed it; the result tells whether any of
   * them consumed it.
   */
  @Override
  public boolean onTouch( View view, MotionEvent motionEvent ) {
    boolean result = false;
    // A copy is walked, so listeners may be added or removed while the event is handed out.
    ArrayList<TabrisOnTouchListener> currentListeners = new ArrayList<TabrisOnTouchListener>( listeners );
    for( int i = 0; i < currentListeners.size(); i++ ) {
      // |= rather than ||, so later listeners still run after one has consumed the event.
      result |= currentListeners.get( i ).onTouch( view, motionEvent );
    }
    return result;
  }

  public void addListener( TabrisOnTouchListener listener ) {
    listeners.add( listener );
  }

  public void removeListener( TabrisOnTouchListener listener ) {
    // Removes the first occurrence only.
    listeners.remove( listener );
  }

  /**
   * Removes every listener that is an instance of the given type.
   */
  public void removeListeners( Class<?> type ) {
    // Walks backwards so a removal shifts only elements already checked.
    for( int i = listeners.size() - 1; i >= 0; i-- ) {
      if( type.isInstance( listeners.get( i ) ) ) {
        listeners.remove( i );
      }
    }
  }

  /**
   * Returns the first listener that is an instance of the given type, or null if there is none.
   */
  public TabrisOnTouchListener findListener( Class<?> type ) {
    TabrisOnTouchListener result = null;
    // Stops at the first match, so earlier-added listeners win.
    for( int i = 0; i < listeners.size() && result == null; i++ ) {
      if( type.isInstance( listeners.get( i ) ) ) {
        result = listeners.get( i );
      }
    }
    return result;
  }

  public boolean contains( Class<?> type ) {
    return findListener( type ) != null;
  }

  public ArrayList<TabrisOnTouchListener> getListeners() {
    // The live list, not a copy: changing it changes who gets later events.
    return listeners;
  }
}
