package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.nativeobject.tab.Tab;
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of its Tab children at a time below a tab strip. Tabs added as children are adopted:
 * they learn their folder and appear in the strip with their title and icon (the selected icon
 * while selected); a Tab with visibility INVISIBLE stays out of the strip. Only the selected tab
 * is laid out, filling the space below the strip; the others get no size. When the user picks a
 * tab in the strip, "select" with the "selection" tab id is sent to the folder's remote object.
 */
public class TabFolder extends ViewGroup {

  private final TabLayout tabLayout;
  private final List<Tab> tabs;
  private Tab selection;
  /**
   * True while the folder itself changes the strip's selection, so the listener does not take that
   * for a choice of the user.
   */
  private boolean updatingTabStrip;

  public TabFolder( Context context ) {
    super( context );
    tabs = new ArrayList<Tab>();
    tabLayout = new TabLayout( context );
    tabLayout.addOnTabSelectedListener( new TabStripListener() );
    // The strip is added through super and is always the first child, so it is never adopted as a
    // tab.
    super.addView( tabLayout, -1, generateDefaultLayoutParams() );
  }

  @Override
  public void addView( View child, int index, ViewGroup.LayoutParams params ) {
    if( child instanceof Tab ) {
      addTab( ( Tab )child, params );
    } else {
      super.addView( child, index, params );
    }
  }

  private void addTab( Tab tab, ViewGroup.LayoutParams params ) {
    // Tabs always go to the end; the requested index is not used.
    super.addView( tab, -1, params );
    tabs.add( tab );
    tab.setTabFolder( this );
    // The first tab is selected until another one is chosen.
    if( selection == null ) {
      selection = tab;
    }
    notifyDataSetChanged();
  }

  @Override
  public void removeView( View view ) {
    // Only tabs of this folder go through removeTab; any other view is removed as usual.
    if( view instanceof Tab && tabs.contains( view ) ) {
      removeTab( ( Tab )view );
    } else {
      super.removeView( view );
    }
  }

  private void removeTab( Tab tab ) {
    super.removeView( tab );
    tabs.remove( tab );
    tab.setTabFolder( null );
    if( selection == tab ) {
      // Removing the selected tab selects the first remaining one without sending "select".
      selection = tabs.isEmpty() ? null : tabs.get( 0 );
    }
    notifyDataSetChanged();
  }

  /**
   * Rebuilds the tab strip from the tabs' current titles, icons and visibility.
   */
  public void notifyDataSetChanged() {
    updatingTabStrip = true;
    try {
      // Removing and adding strip tabs fires the listener, which the flag silences.
      tabLayout.removeAllTabs();
      for( Tab tab : tabs ) {
        // Only INVISIBLE keeps a tab out of the strip; a GONE tab still appears.
        if( tab.getVisibility() != View.INVISIBLE ) {
          TabLayout.Tab stripTab = tabLayout.newTab().setText( tab.getTitle() ).setTag( tab );
          tabLayout.addTab( stripTab, tab == selection );
        }
      }
    } finally {
      updatingTabStrip = false;
    }
    // Icons are set after the rebuild because the selected icon depends on the selection.
    updateTabStripIcons();
    requestLayout();
  }

  public Tab getSelection() {
    return selection;
  }

  /**
   * Selects the given tab without sending "select". A tab that is not in this folder is ignored.
   */
  public void setSelection( Tab tab ) {
    if( tabs.contains( tab ) && tab != selection ) {
      selection = tab;
      updatingTabStrip = true;
      try {
        TabLayout.Tab stripTab = findStripTab( tab );
        // A selected tab kept out of the strip has no strip tab, yet the folder still shows it.
        if( stripTab != null ) {
          stripTab.select();
        }
      } finally {
        updatingTabStrip = false;
      }
      updateTabStripIcons();
      requestLayout();
    }
  }

  private TabLayout.Tab findStripTab( Tab tab ) {
    for( int i = 0; i < tabLayout.getTabCount(); i++ ) {
      TabLayout.Tab stripTab = tabLayout.getTabAt( i );
      if( stripTab != null && stripTab.getTag() == tab ) {
        return stripTab;
      }
    }
    return null;
  }

  private void updateTabStripIcons() {
    for( int i = 0; i < tabLayout.getTabCount(); i++ ) {
      TabLayout.Tab stripTab = tabLayout.getTabAt( i );
      if( stripTab != null ) {
        Tab tab = ( Tab )stripTab.getTag();
        // Without a selected icon the normal icon is used.
        Drawable icon = tab == selection && tab.getSelectedIcon() != null
          ? tab.getSelectedIcon()
          : tab.getIcon();
        stripTab.setIcon( icon );
      }
    }
  }

  private void notifySelect( Tab tab ) {
    TabrisActivity activity = ActivityUtil.getTabrisActivity( this );
    if( activity != null ) {
      RemoteObject remoteObject = activity.getRemoteObject( this );
      RemoteObject tabRemoteObject = activity.getRemoteObject( tab );
      // Nothing is sent while either remote object is missing.
      if( remoteObject != null && tabRemoteObject != null ) {
        remoteObject.notify( "select", "selection", tabRemoteObject.getId() );
      }
    }
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    int width = getDefaultSize( getSuggestedMinimumWidth(), widthMeasureSpec );
    int height = getDefaultSize( getSuggestedMinimumHeight(), heightMeasureSpec );
    // With no height limit the folder is as tall as the strip plus the selected tab.
    boolean heightUnspecified = MeasureSpec.getMode( heightMeasureSpec ) == MeasureSpec.UNSPECIFIED;
    int unspecifiedSpec = MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED );
    int exactWidthSpec = MeasureSpec.makeMeasureSpec( width, MeasureSpec.EXACTLY );
    tabLayout.measure( exactWidthSpec,
                       heightUnspecified
                         ? unspecifiedSpec
                         : MeasureSpec.makeMeasureSpec( height, MeasureSpec.AT_MOST ) );
    int stripHeight = tabLayout.getMeasuredHeight();
    int contentHeightSpec = heightUnspecified
      ? unspecifiedSpec
      : MeasureSpec.makeMeasureSpec( Math.max( 0, height - stripHeight ), MeasureSpec.EXACTLY );
    int emptySpec = MeasureSpec.makeMeasureSpec( 0, MeasureSpec.EXACTLY );
    for( Tab tab : tabs ) {
      if( tab == selection ) {
        tab.measure( exactWidthSpec, contentHeightSpec );
      } else {
        // Unselected tabs are measured 0 x 0 so they take no space.
        tab.measure( emptySpec, emptySpec );
      }
    }
    if( heightUnspecified ) {
      height = stripHeight + ( selection == null ? 0 : selection.getMeasuredHeight() );
    }
    setMeasuredDimension( width, height );
  }

  @Override
  protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
    int width = right - left;
    int height = bottom - top;
    int stripHeight = tabLayout.getMeasuredHeight();
    tabLayout.layout( 0, 0, width, stripHeight );
    for( Tab tab : tabs ) {
      if( tab == selection ) {
        // The bottom is clamped so it never lies above the top.
        tab.layout( 0, stripHeight, width, Math.max( stripHeight, height ) );
      } else {
        // Unselected tabs are laid out with zero size at the lower edge of the strip.
        tab.layout( 0, stripHeight, 0, stripHeight );
      }
    }
  }

  private class TabStripListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected( TabLayout.Tab stripTab ) {
      // Only a choice of the user is reported; rebuilding the strip also selects a tab.
      if( !updatingTabStrip ) {
        Tab tab = ( Tab )stripTab.getTag();
        // Picking the tab that is already selected sends nothing.
        if( tab != selection ) {
          selection = tab;
          updateTabStripIcons();
          requestLayout();
          notifySelect( tab );
        }
      }
    }

    @Override
    public void onTabUnselected( TabLayout.Tab stripTab ) {
    }

    @Override
    public void onTabReselected( TabLayout.Tab stripTab ) {
    }
  }
}
