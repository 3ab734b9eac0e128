package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.graphics.drawable.Drawable;

import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.TabrisToolbar;

/**
 * An action of a toolbar, with an image and a title. Attached as the navigation action, it is
 * shown as the toolbar's navigation button, and a click sends "select" to its remote object
 * (see TabrisToolbar).
 */
public class Action {

  private Drawable image;
  private String title;
  /**
   * Set while attached as navigation action, null otherwise.
   */
  private TabrisToolbar toolbar;

  public Drawable getImage() {
    return image;
  }

  /**
   * An attached toolbar shows the new image at once.
   */
  public void setImage( Drawable image ) {
    this.image = image;
    updateToolbar();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle( String title ) {
    this.title = title;
    updateToolbar();
  }

  public void attachToNavigationAction( TabrisToolbar toolbar ) {
    // Only records the toolbar, so later image and title changes reach it.
    this.toolbar = toolbar;
  }

  /**
   * Takes the navigation button off the toolbar this action was attached to.
   */
  public void detach() {
    if( toolbar != null ) {
      toolbar.setNavigationIcon( null );
      toolbar.setNavigationContentDescription( null );
      toolbar.setNavigationOnClickListener( null );
      // Cleared so later changes no longer update that toolbar; a second detach does nothing.
      toolbar = null;
    }
  }

  private void updateToolbar() {
    if( toolbar != null ) {
      toolbar.updateActions();
    }
  }
}
