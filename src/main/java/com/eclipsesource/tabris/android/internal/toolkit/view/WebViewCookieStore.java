package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.webkit.CookieManager;

import com.eclipsesource.tabris.android.internal.ParamCheck;

/**
 * The cookies of the app's web views, read and written through the given CookieManager.
 */
public class WebViewCookieStore {

  private final CookieManager cookieManager;

  public WebViewCookieStore( CookieManager cookieManager ) {
    // A null manager is rejected here, not at the first cookie call.
    this.cookieManager = ParamCheck.notNull( cookieManager, CookieManager.class );
  }

  /**
   * The cookies sent to the url, as one "name=value; name2=value2" string, or null if there are
   * none.
   */
  public String getCookie( String url ) {
    return cookieManager.getCookie( url );
  }

  /**
   * The cookie is a Set-Cookie header value for the url.
   */
  public void setCookie( String url, String cookie ) {
    // Follows the cookie rules for the url: a cookie with the same name, domain and path replaces
    // the stored one.
    cookieManager.setCookie( url, cookie );
  }
}
