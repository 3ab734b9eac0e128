/*
 * Exposes a cookie store to remote calls. Each created object wraps a new PersistentCookieStore
 * bound to the activity, and call() forwards "getCookies" and "setCookie" to it with the "url"
 * parameter.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.toolkit.util.PersistentCookieStore;
import com.eclipsesource.tabris.android.internal.toolkit.view.HttpRequestCookieStore;

public class HttpRequestCookieStoreOperator extends AbstractOperator<HttpRequestCookieStore> {

  private static final String METHOD_SET_COOKIE = "setCookie";
  private static final String METHOD_GET_COOKIES = "getCookies";
  private static final String TYPE = "tabris.HttpRequestCookieStore";

  private final Activity activity;

  public HttpRequestCookieStoreOperator( Activity activity ) {
    this.activity = ParamCheck.notNull( activity, Activity.class );
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public HttpRequestCookieStore create( @NonNull String id, @NonNull Properties properties ) {
    return new HttpRequestCookieStore( new PersistentCookieStore( this.activity ) );
  }

  @Override
  public Object call( @NonNull HttpRequestCookieStore store, @NonNull String method, @NonNull Properties parameters ) {
    // Unknown method names fall through the switch and return null, and "setCookie" also returns
    // null.
    Object result = null;
    switch( method ) {
      case METHOD_GET_COOKIES:
        result = getCookies( store, parameters );
        break;
      case METHOD_SET_COOKIE:
        setCookies( store, parameters );
        break;
    }
    return result;
  }

  private Object getCookies( HttpRequestCookieStore store, Properties parameters ) {
    return store.getCookies( parameters.getStringChecked( "url" ) );
  }

  private void setCookies( HttpRequestCookieStore store, Properties parameters ) {
    String url = parameters.getStringChecked( "url" );
    // "url" is required through getStringChecked, while "cookie" is read with getString and passed
    // on as is.
    String cookie = parameters.getString( "cookie" );
    store.setCookie( url, cookie );
  }

}
