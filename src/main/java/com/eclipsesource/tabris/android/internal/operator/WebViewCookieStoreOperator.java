/*
 * Exposes the WebView cookie store as "tabris.WebViewCookieStore" by wrapping the process-wide
 * CookieManager. "getCookies" returns the cookie for a required url, and "setCookie" stores a
 * cookie string for a url. Any other method name returns null.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.support.annotation.NonNull;
import android.webkit.CookieManager;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.internal.toolkit.view.WebViewCookieStore;

public class WebViewCookieStoreOperator extends AbstractOperator<WebViewCookieStore> {

  private static final String TYPE = "tabris.WebViewCookieStore";
  private static final String METHOD_GET_COOKIES = "getCookies";
  private static final String METHOD_SET_COOKIE = "setCookie";

  public WebViewCookieStoreOperator() {
  }

  @Override
  @NonNull
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public WebViewCookieStore create( @NonNull String id, @NonNull Properties properties ) {
    // CookieManager.getInstance returns the shared singleton, so every store created here works on
    // the same cookies.
    return new WebViewCookieStore( CookieManager.getInstance() );
  }

  @Override
  public Object call( @NonNull WebViewCookieStore cookieStore, @NonNull String method, @NonNull Properties properties ) {
    // Stays null unless "getCookies" runs, so "setCookie" and unknown methods both return null.
    Object returnValue = null;
    switch( method ) {
      case METHOD_GET_COOKIES:
        returnValue = getCookie( cookieStore, properties );
        break;
      case METHOD_SET_COOKIE:
        setCookies( cookieStore, properties );
        break;
    }
    return returnValue;
  }

  private Object getCookie( WebViewCookieStore cookieStore, Properties properties ) {
    return cookieStore.getCookie( properties.getStringChecked( "url" ) );
  }

  private void setCookies( WebViewCookieStore cookieStore, Properties properties ) {
    // The url is required, while "cookie" is read with the plain getter and passed on unchanged.
    cookieStore.setCookie( properties.getStringChecked( "url" ),
                            properties.getString( "cookie" ) );
  }
}
