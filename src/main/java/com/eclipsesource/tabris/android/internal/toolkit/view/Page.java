package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite;

import java.util.EnumSet;

/**
 * A page of a StackLayout. It remembers what the StackLayout has to do with it once its current
 * transition finishes.
 */
@SuppressLint( "ViewConstructor" )
public class Page extends Composite {

  public enum FinishAction {
    NONE, SHOW, HIDE_PAGE, REMOVE_PAGE, DESTROY_CHILDREN
  }

  /**
   * Never empty: it starts as NONE, and every setter replaces it with at least the given action.
   */
  private EnumSet<FinishAction> transitionFinishActions;

  public Page( Activity activity ) {
    super( activity );
    transitionFinishActions = EnumSet.of( FinishAction.NONE );
  }

  /**
   * Replaces the pending actions with a copy of the given ones.
   */
  public void setTransitionFinishActions( EnumSet<FinishAction> actions ) {
    // Copied so later changes to the caller's set do not alter the pending actions.
    transitionFinishActions = EnumSet.copyOf( actions );
  }

  public void setTransitionFinishAction( FinishAction action ) {
    // Replaces all pending actions rather than adding one.
    transitionFinishActions = EnumSet.of( action );
  }

  public boolean hasTransitionFinishAction( FinishAction action ) {
    return transitionFinishActions.contains( action );
  }

  /**
   * True when at least one of the given actions is pending.
   */
  public boolean hasAnyTransitionFinishActions( EnumSet<FinishAction> actions ) {
    // An empty set of actions gives false.
    for( FinishAction action : actions ) {
      if( transitionFinishActions.contains( action ) ) {
        return true;
      }
    }
    return false;
  }
}
