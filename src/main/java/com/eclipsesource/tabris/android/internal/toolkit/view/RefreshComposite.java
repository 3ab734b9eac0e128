package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite;

/**
 * A pull-to-refresh container. Its children live in an inner Composite, so they are laid out like
 * the children of any composite; a pull by the user sends "refresh". The indicator keeps spinning
 * until it is switched off through setRefreshing(false).
 */
@SuppressLint( "ViewConstructor" )
public class RefreshComposite extends SwipeRefreshLayout {

  private static final String EVENT_REFRESH = "refresh";

  private final TabrisContext tabrisContext;
  private final Composite composite;

  public RefreshComposite( Activity activity, TabrisContext tabrisContext ) {
    super( activity );
    this.tabrisContext = ParamCheck.notNull( tabrisContext, TabrisContext.class );
    // Assigned only after super() returns, so the field is still null while SwipeRefreshLayout's
    // constructor runs.
    composite = new Composite( activity );
    // super.addView is used because addView below sends children to the composite.
    super.addView( composite, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
    setOnRefreshListener( new OnRefreshListener() {

      @Override
      public void onRefresh() {
        // SwipeRefreshLayout calls this only for a user pull, not when setRefreshing(true) is
        // called.
        notifyRefresh();
      }
    } );
  }

  private void notifyRefresh() {
    RemoteObject remoteObject = tabrisContext.getObjectRegistry().getRemoteObjectForObject( this );
    // Once the view is no longer registered, a pull sends nothing.
    if( remoteObject != null ) {
      remoteObject.notify( EVENT_REFRESH );
    }
  }

  @Override
  public void addView( View child ) {
    // SwipeRefreshLayout's constructor adds its progress circle before the composite exists; that
    // one stays a direct child.
    if( composite == null ) {
      super.addView( child );
    } else {
      composite.addView( child );
    }
  }

  @Override
  public void removeViewAt( int index ) {
    // The index is taken from the composite, as the children live there.
    removeView( composite.getChildAt( index ) );
  }

  @Override
  public void removeView( View view ) {
    // Only the composite's children are removed. The composite and the progress circle cannot be
    // removed this way.
    composite.removeView( view );
  }
}
