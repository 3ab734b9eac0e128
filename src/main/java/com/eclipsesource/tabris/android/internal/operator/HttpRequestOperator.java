package com.eclipsesource.tabris.android.internal.operator;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.http.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.toolkit.view.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Operator for "tabris.HttpRequest". "send" starts the request with url, method, headers, data,
 * timeout and responseType; "abort" cancels it, as does destroying the object.
 */
public class HttpRequestOperator extends AbstractOperator<HttpRequest> {

  private static final String TYPE = "tabris.HttpRequest";
  private static final String METHOD_SEND = "send";
  private static final String METHOD_ABORT = "abort";

  private final TabrisActivity activity;
  private final TabrisContext tabrisContext;

  public HttpRequestOperator( TabrisActivity activity, TabrisContext tabrisContext ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.tabrisContext = ParamCheck.notNull( tabrisContext, TabrisContext.class );
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public HttpRequest create( @NonNull String id, @NonNull Properties properties ) {
    // Every request gets a client of its own, so it uses the certificates configured at its time.
    return new HttpRequest( tabrisContext, OkHttpClientFactory.createClient( activity ) );
  }

  @Override
  public Object call( @NonNull HttpRequest request, @NonNull String method, @NonNull Properties parameters ) {
    // Any other method name is ignored, and call always returns null.
    switch( method ) {
      case METHOD_SEND:
        send( request, parameters );
        break;
      case METHOD_ABORT:
        request.abort();
        break;
    }
    return null;
  }

  private void send( HttpRequest request, Properties parameters ) {
    // A missing timeout means none.
    Integer timeout = parameters.getInteger( "timeout" );
    // Only url goes through getStringChecked; method, data and responseType are passed on as read,
    // absent values included.
    request.send( parameters.getStringChecked( "url" ),
                  parameters.getString( "method" ),
                  getHeaders( parameters.getPropertiesSafe( "headers" ) ),
                  parameters.get( "data" ),
                  timeout == null ? 0 : timeout,
                  parameters.getString( "responseType" ) );
  }

  /**
   * The headers arrive as a nested object, each value read as a string.
   */
  private Map<String, String> getHeaders( Properties headerProperties ) {
    // An empty headers object gives an empty map, never null.
    Map<String, String> headers = new HashMap<>();
    // The names come from a map's key set, so no header name is put twice.
    for( String name : headerProperties.getAll().keySet() ) {
      headers.put( name, headerProperties.getString( name ) );
    }
    return headers;
  }

  @Override
  public void destroy( @NonNull HttpRequest request ) {
    // Destroying the object aborts a request that is still running.
    request.abort();
  }
}
