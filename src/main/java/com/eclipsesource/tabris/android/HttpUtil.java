/*
 * Builds and caches a User-Agent string from the library version, the app's package name and
 * version name, and the device manufacturer, model and OS release.
 */
package com.eclipsesource.tabris.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class HttpUtil {

  public static final String HEADER_USER_AGENT = "User-Agent";
  public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

  private static String userAgent;

  /**
   * The first call computes and stores the value in a static field; later calls return it whatever
   * context they pass.
   */
  public static String getUserAgent( Context context ) {
    if( userAgent == null ) {
      PackageInfo packageInfo = getPackageInfo(context);
      userAgent = String.format( "com.eclipsesource.tabris.android/%s (%s/%s) (%s; %s; %s)",
                                 "2.8.1",
                                 packageInfo.packageName, packageInfo.versionName,
                                 Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE );
    }
    return userAgent;
  }

  /**
   * A missing entry for the app's own package is rethrown unchecked.
   */
  private static PackageInfo getPackageInfo( Context context ) {
    try {
      return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
    } catch( PackageManager.NameNotFoundException e ) {
      throw new RuntimeException( e );
    }
  }
}
