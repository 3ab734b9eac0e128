package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.eclipsesource.tabris.android.internal.toolkit.AppState;
import com.eclipsesource.tabris.android.internal.toolkit.IAppStateListener;

/**
 * The view of a "tabris.Video", inflated from R.layout.video_holder with its Video as the only
 * child. It pauses the video while the app is paused and plays it again on resume if it was
 * playing.
 */
public class VideoHolder extends FrameLayout implements IAppStateListener {

  private boolean playingBeforePause;

  public VideoHolder( Context context ) {
    super( context );
  }

  public VideoHolder( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }

  public Video getVideo() {
    // The cast fails if anything other than a Video is the first child.
    return ( Video )getChildAt( 0 );
  }

  @Override
  public void stateChanged( AppState state, Intent intent ) {
    Video video = getVideo();
    if( state == AppState.PAUSE ) {
      // Recorded on every app pause, so only a video playing at the latest pause is started again.
      playingBeforePause = video.getPlaybackState() == Video.PlaybackState.PLAY;
      if( playingBeforePause ) {
        video.pause();
      }
    } else if( state == AppState.RESUME && playingBeforePause ) {
      // Cleared before starting, so a second resume without a pause in between starts nothing.
      playingBeforePause = false;
      video.start();
    }
  }
}
