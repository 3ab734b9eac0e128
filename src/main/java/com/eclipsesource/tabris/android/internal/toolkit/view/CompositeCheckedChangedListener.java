package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The one checked-change listener a compound button holds; it hands every change to all of its
 * listeners in the order they were added.
 */
public class CompositeCheckedChangedListener implements CompoundButton.OnCheckedChangeListener {

  private final List<CompoundButton.OnCheckedChangeListener> listeners;

  public CompositeCheckedChangedListener() {
    listeners = new ArrayList<CompoundButton.OnCheckedChangeListener>();
  }

  public void addListener( CompoundButton.OnCheckedChangeListener listener ) {
    // No duplicate check: a listener added twice is called twice.
    listeners.add( listener );
  }

  @Override
  public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
    // Copied so listeners added during a change are called from the next change on, not for this
    // one.
    List<CompoundButton.OnCheckedChangeListener> currentListeners
      = new ArrayList<CompoundButton.OnCheckedChangeListener>( listeners );
    for( int i = 0; i < currentListeners.size(); i++ ) {
      currentListeners.get( i ).onCheckedChanged( button, isChecked );
    }
  }
}
