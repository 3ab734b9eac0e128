package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A web socket on OkHttp. OkHttp reports on its own threads; every event is passed to the UI
 * thread before it goes to the remote object: "open", "message" {data}, "close" {code, reason,
 * wasClean} and "error" {message}.
 */
public class WebSocket {

  private static final String EVENT_OPEN = "open";
  private static final String EVENT_MESSAGE = "message";
  private static final String EVENT_CLOSE = "close";
  private static final String EVENT_ERROR = "error";
  private static final String PROP_DATA = "data";
  private static final String PROP_CODE = "code";
  private static final String PROP_REASON = "reason";
  private static final String PROP_WAS_CLEAN = "wasClean";
  private static final String PROP_MESSAGE = "message";
  private static final String PROP_PROTOCOL = "protocol";
  private static final String PROP_EXTENSIONS = "extensions";
  private static final String HEADER_PROTOCOL = "Sec-WebSocket-Protocol";
  private static final String HEADER_EXTENSIONS = "Sec-WebSocket-Extensions";
  // 1000 ends the connection normally; 1006 reports a connection lost without a close frame.
  private static final int CODE_NORMAL_CLOSURE = 1000;
  private static final int CODE_ABNORMAL_CLOSURE = 1006;

  /**
   * How binary messages are handed to JavaScript; the name is the value of "binaryType".
   */
  public enum BinaryType {
    ARRAY_BUFFER( "arraybuffer" );

    private final String name;

    BinaryType( String name ) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  private final TabrisActivity activity;
  private final OkHttpClient client;
  /**
   * Null until connect; send and close before connect throw a NullPointerException.
   */
  private okhttp3.WebSocket webSocket;
  private BinaryType binaryType;

  public WebSocket( TabrisActivity activity, OkHttpClient client ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.client = ParamCheck.notNull( client, OkHttpClient.class );
    this.binaryType = BinaryType.ARRAY_BUFFER;
  }

  public void connect( String url, @Nullable List<String> protocols ) {
    Request.Builder builder = new Request.Builder().url( url );
    if( protocols != null && !protocols.isEmpty() ) {
      // A null or empty list sends no protocol header; ["chat", "v2"] sends "chat, v2".
      builder.header( HEADER_PROTOCOL, join( protocols ) );
    }
    // Connecting runs on OkHttp's threads; this returns at once and the outcome arrives through
    // the Listener.
    webSocket = client.newWebSocket( builder.build(), new Listener() );
  }

  private String join( List<String> protocols ) {
    StringBuilder result = new StringBuilder();
    for( String protocol : protocols ) {
      if( result.length() > 0 ) {
        result.append( ", " );
      }
      result.append( protocol );
    }
    return result.toString();
  }

  public void send( String text ) {
    webSocket.send( text );
  }

  /**
   * Sends the whole buffer from its start, without moving the position of the given buffer.
   */
  public void send( ByteBuffer data ) {
    // The duplicate shares the bytes but has its own position; after rewind a buffer at position
    // 10 with limit 20 still sends all 20 bytes.
    ByteBuffer buffer = data.duplicate();
    buffer.rewind();
    webSocket.send( ByteString.of( buffer ) );
  }

  public void close( int code, @Nullable String reason ) {
    webSocket.close( code, reason );
  }

  public BinaryType getBinaryType() {
    return binaryType;
  }

  public void setBinaryType( BinaryType binaryType ) {
    // Stored and returned only; the listener does not read it when a binary message arrives.
    this.binaryType = binaryType;
  }

  /**
   * The number of bytes queued for sending and not yet transmitted.
   */
  public long getBufferedAmount() {
    // Before connect nothing is queued, so the amount is 0.
    return webSocket == null ? 0 : webSocket.queueSize();
  }

  private void notifyInUiThread( final String event, final Map<String, Object> properties ) {
    activity.getWidgetToolkit().executeInUiThread( new Runnable() {

      @Override
      public void run() {
        // Looked up when the task runs; if no remote object is registered for this socket by then,
        // the event is dropped.
        RemoteObject remoteObject = activity.getRemoteObject( WebSocket.this );
        if( remoteObject != null ) {
          remoteObject.notify( event, properties );
        }
      }
    } );
  }

  private void notifyClose( int code, String reason, boolean wasClean ) {
    Map<String, Object> properties = new HashMap<>();
    properties.put( PROP_CODE, code );
    properties.put( PROP_REASON, reason );
    properties.put( PROP_WAS_CLEAN, wasClean );
    notifyInUiThread( EVENT_CLOSE, properties );
  }

  private static ArrayBuffer toArrayBuffer( ByteString bytes ) {
    // The message is copied into a direct buffer of exactly its size; put leaves the position at
    // the end, e.g. 5 after a 5 byte message, and rewind sets it back to 0 so the whole message is
    // readable.
    ByteBuffer buffer = ByteBuffer.allocateDirect( bytes.size() );
    buffer.put( bytes.asByteBuffer() );
    buffer.rewind();
    return new ArrayBuffer( buffer );
  }

  private class Listener extends WebSocketListener {

    @Override
    public void onOpen( @NonNull okhttp3.WebSocket webSocket, @NonNull Response response ) {
      // The server's choice of protocol and extensions is only known once the socket is open.
      Map<String, Object> properties = new HashMap<>();
      // A missing header is passed as "" instead of null.
      properties.put( PROP_PROTOCOL, response.header( HEADER_PROTOCOL, "" ) );
      properties.put( PROP_EXTENSIONS, response.header( HEADER_EXTENSIONS, "" ) );
      notifyInUiThread( EVENT_OPEN, properties );
    }

    @Override
    public void onMessage( @NonNull okhttp3.WebSocket webSocket, @NonNull String text ) {
      Map<String, Object> properties = new HashMap<>();
      properties.put( PROP_DATA, text );
      notifyInUiThread( EVENT_MESSAGE, properties );
    }

    @Override
    public void onMessage( @NonNull okhttp3.WebSocket webSocket, @NonNull ByteString bytes ) {
      // ARRAY_BUFFER is the only binary type, so binary data always arrives as an ArrayBuffer.
      Map<String, Object> properties = new HashMap<>();
      properties.put( PROP_DATA, toArrayBuffer( bytes ) );
      notifyInUiThread( EVENT_MESSAGE, properties );
    }

    @Override
    public void onClosing( @NonNull okhttp3.WebSocket webSocket, int code, @NonNull String reason ) {
      // The peer started the closing handshake; answering it lets OkHttp report onClosed. When the
      // close was started here, OkHttp ignores this second close.
      webSocket.close( CODE_NORMAL_CLOSURE, null );
    }

    @Override
    public void onClosed( @NonNull okhttp3.WebSocket webSocket, int code, @NonNull String reason ) {
      // Only a completed closing handshake reports wasClean true.
      notifyClose( code, reason, true );
    }

    @Override
    public void onFailure( @NonNull okhttp3.WebSocket webSocket,
                           @NonNull Throwable throwable,
                           @Nullable Response response )
    {
      // A failed connection reports the error first and then closes without a clean handshake.
      String message = throwable.getMessage();
      Map<String, Object> properties = new HashMap<>();
      // A throwable without a message reports its class name, so the error event always carries
      // some text.
      properties.put( PROP_MESSAGE, message == null ? throwable.getClass().getName() : message );
      notifyInUiThread( EVENT_ERROR, properties );
      // 1006 with an empty reason, after the error event, since no close frame came.
      notifyClose( CODE_ABNORMAL_CLOSURE, "", false );
    }
  }
}
