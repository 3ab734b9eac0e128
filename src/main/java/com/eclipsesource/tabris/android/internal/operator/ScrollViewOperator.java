/*
 * Builds one of two FrameLayout scroll views per created object and routes property access to the
 * matching handler by the view's runtime class, so createView and getPropertyHandler must agree on
 * that test. Both handlers are made once in the constructor and shared by every scroll view this
 * operator creates.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.eclipsesource.tabris.android.AbstractViewOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandler;
import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.property.TabrisHorizontalScrollViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.property.TabrisVerticalScrollViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisHorizontalScrollView;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisVerticalScrollView;

import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_DIRECTION;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_HORIZONTAL;

/**
 * Operator for "tabris.ScrollView". The create property "direction" chooses the view:
 * "horizontal" gives a TabrisHorizontalScrollView, anything else the vertical one inflated from
 * R.layout.vertical_scroll_view. Each view type has its own property handler.
 */
public class ScrollViewOperator extends AbstractViewOperator<FrameLayout> {

  private static final String TYPE = "tabris.ScrollView";

  private final TabrisActivity activity;
  private final TabrisHorizontalScrollViewPropertyHandler<TabrisHorizontalScrollView> horizontalPropertyHandler;
  private final TabrisVerticalScrollViewPropertyHandler<TabrisVerticalScrollView> verticalPropertyHandler;

  public ScrollViewOperator( TabrisActivity activity, TabrisContext tabrisContext ) {
    // The base class keeps the context; getTabrisContext() reads it back whenever a view is built.
    super( activity, tabrisContext );
    this.activity = activity;
    horizontalPropertyHandler = new TabrisHorizontalScrollViewPropertyHandler<>( activity, tabrisContext );
    verticalPropertyHandler = new TabrisVerticalScrollViewPropertyHandler<>( activity, tabrisContext );
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public FrameLayout createView( @NonNull Properties properties ) {
    // A missing direction gives null, which equals nothing, so it yields the vertical view, as
    // does any value other than "horizontal".
    if( PROP_HORIZONTAL.equals( properties.getString( PROP_DIRECTION ) ) ) {
      return new TabrisHorizontalScrollView( activity, getTabrisContext() );
    }
    // Inflated without a parent, so the root's layout parameters from the XML are not applied; the
    // cast requires the layout's root element to be a TabrisVerticalScrollView.
    TabrisVerticalScrollView scrollView
      = ( TabrisVerticalScrollView )LayoutInflater.from( activity ).inflate( R.layout.vertical_scroll_view, null );
    // The inflated view receives its context only after inflation, while the horizontal view takes
    // it in its constructor.
    scrollView.setTabrisContext( getTabrisContext() );
    return scrollView;
  }

  @Override
  @SuppressWarnings( "rawtypes" )
  public PropertyHandler getPropertyHandler( @NonNull FrameLayout scrollView ) {
    // Every view that is not horizontal, including any other FrameLayout passed in, gets the
    // vertical handler.
    if( scrollView instanceof TabrisHorizontalScrollView ) {
      return horizontalPropertyHandler;
    }
    return verticalPropertyHandler;
  }
}
