/*
 * Maps remote properties onto the video inside a VideoHolder and answers playback queries from it.
 * set first lets the base view handler apply the generic view properties, then handles controls,
 * source URL and autoplay in that order. Relative URLs are resolved through the injected URI
 * builder before reaching the video. get serves the playback keys itself and hands every other
 * name to the base handler.
 */
package com.eclipsesource.tabris.android.internal.property;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoHolder;

public class VideoPropertyHandler<T extends VideoHolder> extends ViewPropertyHandler<T> {

  /**
   * Supplied once through the constructor and used only to turn relative URL strings into absolute
   * URIs.
   */
  private IAbsoluteUriBuilder uriBuilder;

  public VideoPropertyHandler( Activity activity, TabrisContext tabrisContext, IAbsoluteUriBuilder uriBuilder ) {
    super( activity, tabrisContext );
    this.uriBuilder = uriBuilder;
  }

  @Override
  public void set( @NonNull T videoHolder, @NonNull Properties properties ) {
    // Runs before the video-specific steps, so generic view properties are already applied when
    // controls, URL and autoplay are set.
    super.set( videoHolder, properties );
    setControlsVisible( videoHolder, properties );
    setUrl( videoHolder, properties );
    // Autoplay is applied after the URI within the same call.
    setAutoPlay( videoHolder, properties );
  }

  private void setAutoPlay( T videoHolder, Properties properties ) {
    Boolean autoplay = properties.getBoolean( "autoPlay" );
    if( autoplay != null ) {
      videoHolder.getVideo().setAutoPlay( autoplay );
    }
  }

  private void setControlsVisible( T videoHolder, Properties properties ) {
    Boolean controlsVisible = properties.getBoolean( "controlsVisible" );
    if( controlsVisible != null ) {
      videoHolder.getVideo().showMediaController( controlsVisible );
    }
  }

  private void setUrl( T videoHolder, Properties properties ) {
    // Checks presence rather than a null value, so an explicitly sent null or empty "url" still
    // reaches the video and clears its URI with null.
    if( properties.hasProperty( "url" ) ) {
      String uriString = properties.getString( "url" );
      Uri uri;
      if( uriString == null || uriString.equals( "" ) ) {
        uri = null;
      } else {
        uri = createAbsoluteUri( uriString );
      }
      videoHolder.getVideo().setUri( uri );
    }
  }

  /**
   * Leaves a string that parses with a scheme as it is; only relative input goes through the
   * builder.
   */
  private Uri createAbsoluteUri( String uriString ) {
    Uri uri = Uri.parse( uriString );
    if( uri.isRelative() ) {
      // The builder receives the original string, not the parsed Uri; for example "movie.mp4" has
      // no scheme, so it is relative and gets resolved here.
      uri = uriBuilder.build( uriString );
    }
    return uri;
  }

  @Override
  public Object get( @NonNull T videoHolder, @NonNull String propertyName ) {
    Object result;
    // Only state, speed, position and duration are read from the video; any other name falls
    // through to the base view handler.
    switch( propertyName ) {
      case "state":
        result = getPlaybackState( videoHolder );
        break;
      case "speed":
        result = getPlaybackSpeed( videoHolder );
        break;
      case "position":
        result = getPosition( videoHolder );
        break;
      case "duration":
        result = getDuration( videoHolder );
        break;
      default:
        result = super.get( videoHolder, propertyName );
    }
    return result;
  }

  private Object getPlaybackSpeed( T videoHolder ) {
    return videoHolder.getVideo().getPlaybackSpeed();
  }

  private Object getPlaybackState( T videoHolder ) {
    // Returns the playback state enum constant's name in lower case rather than the enum itself.
    return videoHolder.getVideo().getPlaybackState().name().toLowerCase();
  }

  private Object getPosition( T videoHolder ) {
    return videoHolder.getVideo().getCurrentPosition();
  }

  private Object getDuration( T videoHolder ) {
    return videoHolder.getVideo().getDuration();
  }
}
