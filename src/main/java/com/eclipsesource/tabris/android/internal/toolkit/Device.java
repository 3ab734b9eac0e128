/*
 * Reports device facts such as model, vendor, SDK version, language tag, display density, screen
 * size and orientation. Screen size is converted from pixels by the widget toolkit's density
 * factor. Orientation is delegated to a DeviceOrientation built in the constructor with this
 * Device, which it uses to find the remote object that receives notifications. As an app state
 * listener, a CONFIGURATION change triggers an orientation notification.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.Display;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.ParamCheck;

import java.util.Locale;

/**
 * <p>
 * Retrieves device specific information.
 * </p>
 */
public class Device implements IAppStateListener {

  private final TabrisContext tabrisContext;
  private final Activity activity;
  private DeviceOrientation deviceOrientation;

  public Device( Activity activity, TabrisContext tabrisContext ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.tabrisContext = ParamCheck.notNull( tabrisContext, TabrisContext.class );
    this.deviceOrientation = new DeviceOrientation( activity, tabrisContext, this );
  }

  public void startMonitoringOrientationChanges() {
    this.deviceOrientation.startMonitoringOrientationChanges();
  }

  public void stopMonitoringOrientationChanges() {
    this.deviceOrientation.stopMonitoringOrientationChanges();
  }

  @Override
  public void stateChanged( AppState state, Intent intent ) {
    // Android raises a configuration change when the screen turns 90 degrees but not on a
    // 180-degree flip, so only quarter turns are reported here. Flips are caught by the sensor
    // listener in DeviceOrientation.
    if( state == AppState.CONFIGURATION ) {
      deviceOrientation.notify90DegreeRotation();
    }
  }

  /**
   * Density is the number of pixels per density-independent pixel, for example 3.0 on a display
   * with three pixels per dp.
   */
  public float getScaleFactor() {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
    return metrics.density;
  }

  public String getModel() {
    return Build.MODEL;
  }

  public String getVendor() {
    return Build.MANUFACTURER;
  }

  public String getPlatform() {
    return "Android";
  }

  public String getVersion() {
    return String.valueOf( Build.VERSION.SDK_INT );
  }

  /**
   * Builds a language-country tag such as "en-US". A locale without a country yields a trailing
   * dash, as in "en-".
   */
  public String getDeviceLanguage() {
    Locale defaultLocale = Locale.getDefault();
    return defaultLocale.getLanguage() + "-" + defaultLocale.getCountry();
  }

  public int getScreenWidth() {
    return tabrisContext.getWidgetToolkit().divideByDensityFactor( getDefaultDisplaySize().x );
  }

  public int getScreenHeight() {
    return tabrisContext.getWidgetToolkit().divideByDensityFactor( getDefaultDisplaySize().y );
  }

  public Object getOrientation() {
    return deviceOrientation.getOrientation();
  }

  /**
   * getRealSize gives the full display size, including areas covered by system bars.
   */
  private Point getDefaultDisplaySize() {
    Point point = new Point();
    Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
    defaultDisplay.getRealSize( point );
    return point;
  }

  /**
   * Lets tests replace the orientation helper.
   */
  @VisibleForTesting
  void setDeviceOrientation( DeviceOrientation deviceOrientation ) {
    this.deviceOrientation = deviceOrientation;
  }

}
