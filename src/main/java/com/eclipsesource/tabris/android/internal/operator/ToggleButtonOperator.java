/*
 * Builds single-line ToggleButton views for the "tabris.ToggleButton" type. The rest of their
 * behaviour comes from CompoundButtonOperator.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.ToggleButton;

import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.toolkit.util.MeasureUtil;

public class ToggleButtonOperator extends CompoundButtonOperator<ToggleButton> {

  private static final String TYPE = "tabris.ToggleButton";

  public ToggleButtonOperator( Activity activity, TabrisContext tabrisContext ) {
    super( activity, tabrisContext );
  }

  @Override
  @NonNull
  public String getType() {
    return TYPE;
  }


  @Override
  public ToggleButton createView( @NonNull Properties properties ) {
    // The anonymous subclass runs both measure specs through MeasureUtil before normal measuring,
    // so the unconstrain helpers decide how the parent's limits apply to this button.
    ToggleButton toggleButton = new ToggleButton( getActivity() ) {
      @Override
      public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( MeasureUtil.unconstrainWidthMeasureSpec( this, widthMeasureSpec ),
                         MeasureUtil.unconstrainHeightMeasureSpec( this, heightMeasureSpec ) );
      }
    };
    // The label is kept to one line and passed through ButtonTransformationMethod before it is
    // displayed.
    toggleButton.setMaxLines( 1 );
    toggleButton.setTransformationMethod( new ButtonTransformationMethod() );
    return toggleButton;
  }

}
