/*
 * Works out the screen orientation as one of four strings and sends "orientationChanged"
 * notifications to the remote object registered for the Device. Two paths lead to a notification.
 * Device forwards configuration changes through notify90DegreeRotation. Between start and stop, a
 * sensor-based listener catches 180-degree flips by comparing the display rotation with
 * lastRotation. Every notification stores its rotation in lastRotation, the only state the two
 * paths share. The string is derived from the display rotation and the configuration orientation,
 * after inferring whether the device's natural orientation is portrait or landscape.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisContext;

public class DeviceOrientation {

  private final Activity activity;
  private final WindowManager windowManager;
  private final TabrisContext tabrisContext;
  private final Device device;
  private OrientationEventListener orientationEventListener;
  /**
   * Starts at 0, which is ROTATION_0, and changes only when a notification is sent or a test sets
   * it.
   */
  private int lastRotation;

  DeviceOrientation( Activity activity, TabrisContext tabrisContext, Device device ) {
    this.activity = activity;
    this.tabrisContext = tabrisContext;
    this.device = device;
    windowManager = activity.getWindowManager();
  }

  void startMonitoringOrientationChanges() {
    // The listener is created once and reused across later start calls. It is enabled only when
    // the sensor can detect orientation.
    if( orientationEventListener == null ) {
      orientationEventListener = new OrientationEventListener( activity, SensorManager.SENSOR_DELAY_NORMAL ) {
        @Override
        public void onOrientationChanged( int orientation ) {
          // The sensor angle is ignored and only the display rotation is compared. A notification
          // fires only when the rotation is opposite to the last one notified, for example last 90
          // and now 270. Quarter turns are left to the configuration path.
          int rotation = windowManager.getDefaultDisplay().getRotation();
          if( ( rotation == Surface.ROTATION_0 && lastRotation == Surface.ROTATION_180 )
            || ( rotation == Surface.ROTATION_90 && lastRotation == Surface.ROTATION_270 )
            || ( rotation == Surface.ROTATION_180 && lastRotation == Surface.ROTATION_0 )
            || ( rotation == Surface.ROTATION_270 && lastRotation == Surface.ROTATION_90 ) ) {
            notifyOrientationChange( rotation, getConfigOrientation() );
          }
        }
      };
    }
    if( orientationEventListener.canDetectOrientation() ) {
      orientationEventListener.enable();
    }
  }

  void stopMonitoringOrientationChanges() {
    // Disabling keeps the listener, so a later start enables the same instance again.
    if( orientationEventListener != null ) {
      orientationEventListener.disable();
    }
  }

  void notify90DegreeRotation() {
    notifyOrientationChange( windowManager.getDefaultDisplay().getRotation(), getConfigOrientation() );
  }

  public String getOrientation() {
    return getOrientation( windowManager.getDefaultDisplay().getRotation(), getConfigOrientation() );
  }

  private void notifyOrientationChange( int rotation, int configOrientation ) {
    // Assumes the Device is registered in the object registry, because the lookup result is used
    // directly.
    RemoteObject remoteObject = tabrisContext.getObjectRegistry().getRemoteObjectForObject( device );
    remoteObject.notify( "orientationChanged", "orientation", getOrientation( rotation, configOrientation ) );
    lastRotation = rotation;
  }

  private String getOrientation( int rotation, int configOrientation ) {
    // Stays null when the configuration is neither portrait nor landscape.
    String orientation = null;
    if( configOrientation == Configuration.ORIENTATION_PORTRAIT ) {
      orientation = getOrientationForPortrait( rotation, configOrientation );
    } else if( configOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
      orientation = getOrientationForLandscape( rotation, configOrientation );
    }
    return orientation;
  }

  private String getOrientationForPortrait( int rotation, int configOrientation ) {
    String orientation = null;
    int deviceDefaultOrientation = getDeviceDefaultOrientation( rotation, configOrientation );
    if( deviceDefaultOrientation == Configuration.ORIENTATION_PORTRAIT ) {
      orientation = ( rotation == Surface.ROTATION_0 ) ? "portrait-primary" : "portrait-secondary";
    } else if( deviceDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
      // On a device that is naturally landscape but shown in portrait, rotation 90 gives
      // "portrait-primary" and 270 gives "portrait-secondary".
      orientation = ( rotation == Surface.ROTATION_90 ) ? "portrait-primary" : "portrait-secondary";
    }
    return orientation;
  }

  private String getOrientationForLandscape( int rotation, int configOrientation ) {
    String orientation = null;
    int deviceDefaultOrientation = getDeviceDefaultOrientation( rotation, configOrientation );
    if( deviceDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
      orientation = ( rotation == Surface.ROTATION_0 ) ? "landscape-primary" : "landscape-secondary";
    } else if( deviceDefaultOrientation == Configuration.ORIENTATION_PORTRAIT ) {
      orientation = ( rotation == Surface.ROTATION_90 ) ? "landscape-primary" : "landscape-secondary";
    }
    return orientation;
  }

  private int getDeviceDefaultOrientation( int rotation, int configOrientation ) {
    int deviceDefaultOrientation;
    // The natural orientation is inferred from a mismatch. Example: at rotation 0 with a landscape
    // configuration, or at rotation 90 with a portrait configuration, the device is naturally
    // landscape. A phone at 0 in portrait, or at 90 in landscape, is naturally portrait.
    if( ( ( rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 )
      && configOrientation == Configuration.ORIENTATION_LANDSCAPE )
      || ( ( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 )
      && configOrientation == Configuration.ORIENTATION_PORTRAIT ) ) {
      // it is a landscape based device
      deviceDefaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
    } else {
      // it is a portrait based device
      deviceDefaultOrientation = Configuration.ORIENTATION_PORTRAIT;
    }
    return deviceDefaultOrientation;
  }

  private int getConfigOrientation() {
    return activity.getResources().getConfiguration().orientation;
  }

  /**
   * Test accessor. It returns null before the first start call.
   */
  OrientationEventListener getOrientationEventListener() {
    return orientationEventListener;
  }

  void setLastRotation( int lastRotation ) {
    this.lastRotation = lastRotation;
  }
}
