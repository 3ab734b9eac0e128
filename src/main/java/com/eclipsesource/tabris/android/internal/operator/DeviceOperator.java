/*
 * Backs each created device object with a new Device and answers property reads by name, returning
 * null for names it does not know. Only the orientation event is handled. Listening starts the
 * device's orientation monitoring and adds the device to the widget toolkit's app-state listeners.
 * Stopping or destroying reverses both steps through one shared method, and any other event name
 * is ignored.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.toolkit.Device;

import static com.eclipsesource.tabris.android.internal.ProtocolConstants.EVENT_ORIENTATION_CHANGED;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_DEVICE_LANGUAGE;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_MODEL;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_ORIENTATION;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_PLATFORM;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_SCALE_FACTOR;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_SCREEN_HEIGHT;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_SCREEN_WIDTH;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_VENDOR;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_VERSION;

/**
 * Operator for "tabris.Device": the device information as read-only properties, and
 * "orientationChanged" while JavaScript listens to it (90-degree turns come as configuration
 * changes, 180-degree flips from the orientation sensor).
 */
public class DeviceOperator extends AbstractOperator<Device> {

  private static final String TYPE = "tabris.Device";

  private final Activity activity;
  private final TabrisContext tabrisContext;

  public DeviceOperator( Activity activity, TabrisContext tabrisContext ) {
    // ParamCheck.notNull hands back its argument, so the check and the assignment happen in one
    // step.
    this.activity = ParamCheck.notNull( activity, Activity.class );
    this.tabrisContext = ParamCheck.notNull( tabrisContext, TabrisContext.class );
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public Device create( @NonNull String id, @NonNull Properties properties ) {
    // The id and create properties are not used; each created object gets its own Device over the
    // shared activity and context.
    return new Device( activity, tabrisContext );
  }

  @Override
  public Object get( @NonNull Device device, @NonNull String property ) {
    // The labels are compile-time string constants, as a switch on a String requires; a name
    // matching none of them falls through to the null below.
    switch( property ) {
      case PROP_MODEL:
        return device.getModel();
      case PROP_VENDOR:
        return device.getVendor();
      case PROP_PLATFORM:
        return device.getPlatform();
      case PROP_VERSION:
        return device.getVersion();
      case PROP_DEVICE_LANGUAGE:
        return device.getDeviceLanguage();
      case PROP_SCALE_FACTOR:
        return device.getScaleFactor();
      case PROP_SCREEN_WIDTH:
        return device.getScreenWidth();
      case PROP_SCREEN_HEIGHT:
        return device.getScreenHeight();
      case PROP_ORIENTATION:
        return device.getOrientation();
    }
    return null;
  }

  @Override
  public void listen( @NonNull String id, @NonNull Device device, @NonNull String eventName, boolean doListen ) {
    if( EVENT_ORIENTATION_CHANGED.equals( eventName ) ) {
      if( doListen ) {
        device.startMonitoringOrientationChanges();
        // The device is registered as an app-state listener, so the toolkit notifies it of each
        // lifecycle change until it is removed; a second listen(true) without a stop adds it
        // again, and one removal takes out only one entry.
        tabrisContext.getWidgetToolkit().addAppStateListener( device );
      } else {
        stopListening( device );
      }
    }
  }

  @Override
  public void destroy( @NonNull Device device ) {
    // Runs even if the event was never listened to; removing a device the toolkit does not hold
    // leaves its list unchanged.
    stopListening( device );
  }

  private void stopListening( Device device ) {
    device.stopMonitoringOrientationChanges();
    tabrisContext.getWidgetToolkit().removeAppStateListener( device );
  }
}
