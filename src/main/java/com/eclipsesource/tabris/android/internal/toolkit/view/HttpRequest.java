package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.toolkit.util.ByteBufferSink;
import com.eclipsesource.tabris.android.internal.toolkit.util.ResponseSink;
import com.eclipsesource.tabris.android.internal.toolkit.util.ResponseSinkFactory;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

/**
 * One HTTP request, sent on OkHttp's threads. Its progress goes to the remote object on the UI
 * thread as "stateChanged" {state}: "headers" (with status, statusText and headers), "loading",
 * "finished" (with response), or one of "error", "timeout" and "abort". While the body loads,
 * "downloadProgress" {loaded, total, lengthComputable} is sent at most every 500 ms.
 */
public class HttpRequest {

  private static final String EVENT_STATE_CHANGED = "stateChanged";
  private static final String PROP_STATE = "state";
  private static final String PROP_STATUS = "status";
  private static final String PROP_STATUS_TEXT = "statusText";
  private static final String PROP_HEADERS = "headers";
  private static final String PROP_RESPONSE = "response";
  private static final String STATE_HEADERS = "headers";
  private static final String STATE_LOADING = "loading";
  private static final String STATE_FINISHED = "finished";
  private static final String STATE_ERROR = "error";
  private static final String STATE_TIMEOUT = "timeout";
  private static final String STATE_ABORT = "abort";
  private static final String RESPONSE_TYPE_ARRAY_BUFFER = "arraybuffer";
  private static final String HEADER_CONTENT_TYPE = "Content-Type";
  private static final Charset DEFAULT_CHARSET = Charset.forName( "UTF-8" );

  private final TabrisContext tabrisContext;
  private final OkHttpClient client;
  private final Handler handler;
  private Call call;
  /**
   * Written by abort() on the calling thread and read in onFailure on an OkHttp thread, so it is
   * volatile.
   */
  private volatile boolean aborted;

  public HttpRequest( TabrisContext tabrisContext, OkHttpClient client ) {
    this.tabrisContext = ParamCheck.notNull( tabrisContext, TabrisContext.class );
    this.client = ParamCheck.notNull( client, OkHttpClient.class );
    // Callbacks arrive on OkHttp threads; posting through this handler moves every event to the UI
    // thread.
    this.handler = new Handler( Looper.getMainLooper() );
  }

  /**
   * Starts the request. The method defaults to GET. The data, a String or an ArrayBuffer, is sent
   * only with methods that allow a body. A timeout above 0 limits the whole request, including
   * the body, in milliseconds. The response is an ArrayBuffer for the response type "arraybuffer",
   * otherwise the text of the body ("json" too, to be parsed by JavaScript).
   */
  public void send( String url,
                    @Nullable String method,
                    @Nullable Map<String, String> headers,
                    @Nullable Object data,
                    int timeout,
                    @Nullable String responseType )
  {
    OkHttpClient requestClient = client;
    if( timeout > 0 ) {
      // Only this call gets the timeout. The shared client is left as it is, and the derived one
      // shares its connection pool and dispatcher.
      requestClient = client.newBuilder().callTimeout( timeout, TimeUnit.MILLISECONDS ).build();
    }
    // Stored before enqueue so that abort() can cancel it from the moment the request is under
    // way.
    call = requestClient.newCall( createRequest( url, method == null ? "GET" : method, headers, data ) );
    call.enqueue( new ResponseCallback( responseType ) );
  }

  private Request createRequest( String url, String method, Map<String, String> headers, Object data ) {
    Request.Builder builder = new Request.Builder().url( url );
    String contentType = null;
    if( headers != null ) {
      for( Map.Entry<String, String> header : headers.entrySet() ) {
        // header() replaces any earlier value of the same name, ignoring case. Of keys differing
        // only in case, the one iterated last is sent.
        builder.header( header.getKey(), header.getValue() );
        // If the map holds several spellings of Content-Type, the one iterated last becomes the
        // body's media type.
        if( HEADER_CONTENT_TYPE.equalsIgnoreCase( header.getKey() ) ) {
          contentType = header.getValue();
        }
      }
    }
    builder.method( method, createBody( method, contentType, data ) );
    return builder.build();
  }

  private RequestBody createBody( String method, String contentType, Object data ) {
    RequestBody body = null;
    if( HttpMethod.permitsRequestBody( method ) ) {
      // MediaType.parse gives null for a value it cannot parse, and the body then has no media
      // type of its own.
      MediaType mediaType = contentType == null ? null : MediaType.parse( contentType );
      if( data instanceof String ) {
        // The string is encoded as UTF-8 unless the media type names a charset.
        body = RequestBody.create( mediaType, ( String )data );
      } else if( data instanceof ArrayBuffer ) {
        body = RequestBody.create( mediaType, getBytes( ( ArrayBuffer )data ) );
      } else if( HttpMethod.requiresRequestBody( method ) ) {
        // OkHttp refuses a POST or PUT without a body, so no data is sent as an empty body.
        body = RequestBody.create( mediaType, new byte[ 0 ] );
      }
    }
    // Null for methods such as GET or HEAD, whose data is dropped.
    return body;
  }

  private static byte[] getBytes( ArrayBuffer data ) {
    // duplicate() plus rewind() reads from index 0 up to the limit without moving the position of
    // the buffer JavaScript holds.
    ByteBuffer buffer = data.getByteBuffer().duplicate();
    buffer.rewind();
    byte[] bytes = new byte[ buffer.remaining() ];
    buffer.get( bytes );
    return bytes;
  }

  /**
   * A request that is no longer running is not affected.
   */
  public void abort() {
    // Set before cancel() so the onFailure caused by the cancel already sees it.
    aborted = true;
    // Before send() there is no call, and only the flag is set.
    if( call != null ) {
      call.cancel();
    }
  }

  /**
   * Sends the event to the remote object; to be called on the UI thread. Once the request is no
   * longer registered nothing is sent.
   */
  public void notifyEvent( String event, Map<String, Object> properties ) {
    RemoteObject remoteObject = tabrisContext.getObjectRegistry().getRemoteObjectForObject( this );
    if( remoteObject != null ) {
      remoteObject.notify( event, properties );
    }
  }

  private void notifyStateInUiThread( String state, Map<String, Object> properties ) {
    // Copied so the posted runnable owns its map and the caller's map is not changed by the added
    // state.
    final Map<String, Object> eventProperties = new HashMap<>( properties );
    eventProperties.put( PROP_STATE, state );
    handler.post( new Runnable() {

      @Override
      public void run() {
        notifyEvent( EVENT_STATE_CHANGED, eventProperties );
      }
    } );
  }

  private void notifyStateInUiThread( String state ) {
    notifyStateInUiThread( state, new HashMap<String, Object>() );
  }

  private class ResponseCallback implements Callback {

    private final String responseType;

    ResponseCallback( String responseType ) {
      this.responseType = responseType;
    }

    @Override
    public void onFailure( @NonNull Call call, @NonNull IOException exception ) {
      // A failure before any response sends only this one state, with no "headers" before it.
      notifyStateInUiThread( getFailureState( exception ) );
    }

    private String getFailureState( IOException exception ) {
      // A timed out call counts as cancelled in OkHttp, so an abort is told apart by its own flag.
      if( aborted ) {
        return STATE_ABORT;
      } else if( exception instanceof InterruptedIOException ) {
        return STATE_TIMEOUT;
      }
      return STATE_ERROR;
    }

    @Override
    public void onResponse( @NonNull Call call, @NonNull Response response ) {
      // Closing the body in all cases releases the connection, also when reading fails.
      try( ResponseBody body = response.body() ) {
        notifyHeaders( response );
        // All states go through the same handler, so JavaScript gets headers, loading and finished
        // in this order.
        notifyStateInUiThread( STATE_LOADING );
        Map<String, Object> properties = new HashMap<>();
        properties.put( PROP_RESPONSE, readBody( body ) );
        notifyStateInUiThread( STATE_FINISHED, properties );
      } catch( IOException exception ) {
        // A read error after "headers" and "loading" ends the sequence with error, timeout or
        // abort instead of finished.
        onFailure( call, exception );
      }
    }

    private void notifyHeaders( Response response ) {
      Map<String, Object> properties = new HashMap<>();
      properties.put( PROP_STATUS, response.code() );
      properties.put( PROP_STATUS_TEXT, response.message() );
      properties.put( PROP_HEADERS, getHeaders( response.headers() ) );
      notifyStateInUiThread( STATE_HEADERS, properties );
    }

    /**
     * A header given several times has its values joined with ", ".
     */
    private Map<String, String> getHeaders( Headers headers ) {
      Map<String, String> result = new HashMap<>();
      // Example: two Set-Cookie values "a=1" and "b=2" become the single entry "a=1, b=2".
      for( String name : headers.names() ) {
        List<String> values = headers.values( name );
        StringBuilder value = new StringBuilder();
        for( String part : values ) {
          if( value.length() > 0 ) {
            value.append( ", " );
          }
          value.append( part );
        }
        result.put( name, value.toString() );
      }
      return result;
    }

    private Object readBody( ResponseBody body ) throws IOException {
      long contentLength = body.contentLength();
      Object result;
      if( RESPONSE_TYPE_ARRAY_BUFFER.equals( responseType ) ) {
        ByteBuffer byteBuffer;
        if( contentLength != ResponseSink.UNKNOWN_CONTENT_LENGTH ) {
          // A known length lets the body go straight into the buffer handed to JavaScript.
          byteBuffer = ByteBuffer.allocateDirect( ( int )contentLength );
          write( body, new ByteBufferSink( byteBuffer ), contentLength );
        } else {
          Buffer buffer = new Buffer();
          write( body, buffer, contentLength );
          // With no length known, the whole body is held in memory first and then copied into a
          // direct buffer of its exact size.
          byteBuffer = ByteBuffer.allocateDirect( ( int )buffer.size() );
          byteBuffer.put( buffer.readByteArray() );
        }
        // After writing, the position sits at the end. Rewinding makes the ArrayBuffer expose the
        // bytes from index 0.
        byteBuffer.rewind();
        result = new ArrayBuffer( byteBuffer );
      } else {
        Buffer buffer = new Buffer();
        write( body, buffer, contentLength );
        // The whole body is decoded at once. Nothing is passed on before the end of the stream.
        result = buffer.readString( getCharset( body ) );
      }
      return result;
    }

    private void write( ResponseBody body, Sink target, long contentLength ) throws IOException {
      BufferedSink sink = Okio.buffer( ResponseSinkFactory.create( target, contentLength, HttpRequest.this, handler ) );
      sink.writeAll( body.source() );
      // close() flushes what the buffered sink still holds into the target. Without it the last
      // bytes could be lost.
      sink.close();
    }

    private Charset getCharset( ResponseBody body ) {
      MediaType contentType = body.contentType();
      // UTF-8 is used when there is no Content-Type or when it names no charset or an unknown one.
      return contentType == null ? DEFAULT_CHARSET : contentType.charset( DEFAULT_CHARSET );
    }
  }
}
