/*
 * Provides "tabris.Video" widgets as VideoHolder views inflated from a layout resource. Each
 * holder is registered with the widget toolkit as an app state listener when it is created and
 * unregistered when it is destroyed. Play, pause and seek act on the Video inside the holder. The
 * call then continues into the base view operator, so its shared methods still apply.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.eclipsesource.tabris.android.AbstractViewOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandler;
import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.property.VideoPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.view.Video;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoHolder;

public class VideoOperator extends AbstractViewOperator<VideoHolder> {

  private static final String TYPE = "tabris.Video";
  private static final String METHOD_PLAY = "play";
  private static final String METHOD_PAUSE = "pause";
  private static final String METHOD_SEEK = "seek";

  /**
   * Built once in the constructor from the activity, context and uri builder, and returned for
   * every holder.
   */
  private final VideoPropertyHandler<VideoHolder> propertyHandler;

  public VideoOperator( Activity activity, TabrisContext tabrisContext, IAbsoluteUriBuilder uriBuilder ) {
    super( activity, tabrisContext );
    this.propertyHandler = new VideoPropertyHandler<>( activity, tabrisContext, uriBuilder );
  }

  @Override
  @NonNull
  public String getType() {
    return TYPE;
  }

  @Override
  public PropertyHandler<VideoHolder> getPropertyHandler( @NonNull VideoHolder videoHolder ) {
    return this.propertyHandler;
  }

  @Override
  public VideoHolder createView( @NonNull Properties properties ) {
    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    // Inflated without a parent, so attaching the view is left to the caller; the cast requires
    // video_holder's root view to be a VideoHolder.
    VideoHolder videoHolder = (VideoHolder) inflater.inflate( R.layout.video_holder, null );
    // Registering lets the holder react to app state changes; destroy removes it again, so the
    // toolkit stops referencing discarded holders.
    getTabrisContext().getWidgetToolkit().addAppStateListener( videoHolder );
    return videoHolder;
  }

  @Override
  public Object call( @NonNull VideoHolder videoHolder, @NonNull String method, @NonNull Properties parameters ) {
    Video video = videoHolder.getVideo();
    switch( method ) {
      case METHOD_PLAY:
        video.start();
        break;
      case METHOD_PAUSE:
        video.pause();
        break;
      case METHOD_SEEK:
        // The integer "position" parameter is passed unchanged to seekTo.
        video.seekTo( parameters.getInteger( "position" ) );
        break;
    }
    // Every method, including the three handled above, also reaches the superclass, so base view
    // methods still work.
    return super.call( videoHolder, method, parameters );
  }

  @Override
  public void destroy( @NonNull VideoHolder videoHolder ) {
    // Unregistering comes before super.destroy, which mirrors the registration made in createView.
    getTabrisContext().getWidgetToolkit().removeAppStateListener( videoHolder );
    super.destroy( videoHolder );
  }

}
