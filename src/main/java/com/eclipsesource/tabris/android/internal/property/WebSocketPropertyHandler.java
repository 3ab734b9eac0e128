/*
 * Bridges remote properties to a WebSocket: set translates a "binaryType" string into the matching
 * WebSocket.BinaryType, and get reports the binary type name and the buffered byte count. Names
 * not listed in get yield null.
 */
package com.eclipsesource.tabris.android.internal.property;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandlerAdapter;
import com.eclipsesource.tabris.android.internal.toolkit.view.WebSocket;

public class WebSocketPropertyHandler extends PropertyHandlerAdapter<WebSocket> {

  @Override
  public void set( @NonNull WebSocket webSocket, @NonNull Properties properties ) {
    setBinaryType( webSocket, properties );
  }

  private void setBinaryType( WebSocket webSocket, Properties properties ) {
    String binaryType = properties.getString( "binaryType" );
    if( binaryType != null ) {
      // Linear search comparing each constant's getName with the incoming string; an unknown
      // string matches nothing and leaves the current binary type unchanged.
      for( WebSocket.BinaryType type : WebSocket.BinaryType.values() ) {
        if( type.getName().equals( binaryType ) ) {
          webSocket.setBinaryType( type );
          break;
        }
      }
    }
  }

  @Override
  public Object get( @NonNull WebSocket webSocket, @NonNull String propertyName ) {
    // Starts as null so any name other than the two handled cases returns null without consulting
    // a superclass.
    Object result = null;
    switch( propertyName ) {
      case "binaryType":
        result = webSocket.getBinaryType().getName();
        break;
      case "bufferedAmount":
        // The buffered amount is narrowed to int by the cast before being boxed and returned.
        result = ( int )webSocket.getBufferedAmount();
        break;
    }


    return result;
  }
}
