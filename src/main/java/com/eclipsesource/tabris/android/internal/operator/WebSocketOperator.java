/*
 * Opens one WebSocket connection per "tabris.WebSocket" object. create builds an OkHttp client
 * from the activity, reads "url" and "protocol", and connects immediately. Later calls send text
 * or binary data, or close the socket with a code and a reason. One property handler serves every
 * socket.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandler;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.http.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.property.WebSocketPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.WebSocket;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.eclipsesource.v8.utils.typedarrays.TypedArray;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class WebSocketOperator extends AbstractOperator<WebSocket> {

  private static final String TYPE = "tabris.WebSocket";
  private static final String METHOD_SEND = "send";
  private static final String METHOD_CLOSE = "close";

  private final TabrisActivity activity;
  private final WebSocketPropertyHandler propertyHandler;

  public WebSocketOperator( TabrisActivity activity ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.propertyHandler = new WebSocketPropertyHandler();
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public PropertyHandler<WebSocket> getPropertyHandler( @NonNull WebSocket webSocket ) {
    return this.propertyHandler;
  }

  @NonNull
  @Override
  public WebSocket create( @NonNull String id, @NonNull Properties properties ) {
    // A new client is built for each socket, so sockets share no client instance.
    final WebSocket webSocket = new WebSocket( activity, createOkHttpClient() );
    // "url" must be present because it is read with getStringChecked; "protocol" is read as a list
    // of strings and passed on as is.
    String url = properties.getStringChecked( "url" );
    List<String> protocol = properties.getList( "protocol", String.class );
    connect( webSocket, url, protocol );
    return webSocket;
  }

  /**
   * Package-visible so that tests can replace the connection step.
   */
  @VisibleForTesting
  void connect( WebSocket webSocket, String url, List<String> protocol ) {
    webSocket.connect( url, protocol );
  }

  private synchronized OkHttpClient createOkHttpClient() {
    OkHttpClient.Builder builder = OkHttpClientFactory.createBuilder( activity );
    // In OkHttp a read timeout of zero means no timeout, so a socket that is waiting for messages
    // is not closed for being silent.
    return builder.readTimeout( 0, TimeUnit.MILLISECONDS ).build();
  }

  @Override
  public Object call( @NonNull WebSocket webSocket, @NonNull String method, @NonNull Properties properties ) {
    // Unknown methods are ignored, and both handled branches also return null.
    switch( method ) {
      case METHOD_SEND:
        send( webSocket, properties );
        break;
      case METHOD_CLOSE:
        close( webSocket, properties );
        break;
    }
    return null;
  }

  private void send( WebSocket webSocket, Properties properties ) {
    // Binary data arrives as an ArrayBuffer or a TypedArray and is sent as its byte buffer;
    // strings are sent as text. Any other type, including null, sends nothing.
    Object data = properties.get( "data" );
    if( data instanceof ArrayBuffer ) {
      webSocket.send( ( (ArrayBuffer)data ).getByteBuffer() );
    } else if( data instanceof TypedArray ) {
      webSocket.send( ( (TypedArray)data ).getByteBuffer() );
    } else if( data instanceof String ) {
      webSocket.send( (String)data );
    }
  }

  private void close( WebSocket webSocket, Properties properties ) {
    webSocket.close( getCode( properties ), getReason( properties ) );
  }

  @NonNull
  private String getReason( Properties properties ) {
    return properties.getString( "reason" );
  }

  @NonNull
  private Integer getCode( Properties properties ) {
    // When "code" is missing, the close uses 1000, the WebSocket normal-closure code.
    Integer code = properties.getInteger( "code" );
    if( code != null ) {
      return code;
    } else {
      return 1000;
    }
  }
}
