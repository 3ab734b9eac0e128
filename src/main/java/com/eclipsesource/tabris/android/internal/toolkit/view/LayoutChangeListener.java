/*
 * Reports layout changes of a view to its remote object. On each layout pass the new edges are
 * compared with the old ones, the view's remote object is looked up through the activity, and the
 * pixel bounds are converted to dip by the widget toolkit.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.View;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;

import java.util.Arrays;

/**
 * Sends "resize" with the new "bounds" [left, top, width, height] in dip, relative to the parent
 * like the "bounds" property, whenever a layout pass moves or resizes the view.
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {

  private final TabrisActivity activity;

  public LayoutChangeListener( TabrisActivity activity ) {
    this.activity = activity;
  }

  @Override
  public void onLayoutChange( View view,
                              int left,
                              int top,
                              int right,
                              int bottom,
                              int oldLeft,
                              int oldTop,
                              int oldRight,
                              int oldBottom )
  {
    // A layout pass that leaves all four edges unchanged sends nothing.
    if( left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom ) {
      RemoteObject remoteObject = activity.getRemoteObject( view );
      // Views that have no remote object are skipped.
      if( remoteObject != null ) {
        IAndroidWidgetToolkit toolkit = activity.getWidgetToolkit();
        // Width and height are taken from the edges before the division; for example, left 30 and
        // right 330 at density 3 give x 10 and width 100.
        remoteObject.notify( "resize", "bounds", Arrays.asList( toolkit.divideByDensityFactor( ( float )left ),
                                                                toolkit.divideByDensityFactor( ( float )top ),
                                                                toolkit.divideByDensityFactor( ( float )( right - left ) ),
                                                                toolkit.divideByDensityFactor( ( float )( bottom - top ) ) ) );
      }
    }
  }
}
