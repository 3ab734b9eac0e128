package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil;

/**
 * The player inside a VideoHolder. It tracks its playback state and reports every change to the
 * holder's remote object as "stateChanged" {state}, and "speedChanged" {speed} when playing starts
 * or stops.
 */
public class Video extends VideoView
  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{

  private static final String EVENT_STATE_CHANGED = "stateChanged";
  private static final String EVENT_SPEED_CHANGED = "speedChanged";
  private static final String PROP_STATE = "state";
  private static final String PROP_SPEED = "speed";

  /**
   * The lowercase name is the state's value in JavaScript, e.g. PLAY is "play".
   */
  public enum PlaybackState {
    // no video set
    EMPTY,
    // a video is set and being loaded
    OPEN,
    // loaded and not yet started
    READY,
    PLAY,
    PAUSE,
    // played to its end
    FINISH,
    // could not be loaded or played
    FAIL
  }

  private PlaybackState playbackState;
  private boolean autoPlay;
  private boolean prepared;

  public Video( Context context ) {
    super( context );
    init();
  }

  public Video( Context context, AttributeSet attrs ) {
    super( context, attrs );
    init();
  }

  private void init() {
    playbackState = PlaybackState.EMPTY;
    setOnPreparedListener( this );
    setOnCompletionListener( this );
    setOnErrorListener( this );
  }

  /**
   * A null uri stops playback and leaves the player empty.
   */
  public void setUri( @Nullable Uri uri ) {
    // A new uri voids the old preparation, so start and pause change no state until onPrepared
    // runs for it.
    prepared = false;
    if( uri == null ) {
      // Playback is stopped before the uri is cleared, so a playing video does not go on behind an
      // EMPTY state.
      stopPlayback();
      setVideoURI( null );
      setPlaybackState( PlaybackState.EMPTY );
    } else {
      setVideoURI( uri );
      setPlaybackState( PlaybackState.OPEN );
      // With autoPlay the state goes OPEN, then READY in onPrepared, then PLAY when VideoView
      // repeats the start.
      if( autoPlay ) {
        start();
      }
    }
  }

  /**
   * Also applies to a video that is still loading, since url and autoPlay arrive in one update
   * with the url first.
   */
  public void setAutoPlay( boolean autoPlay ) {
    this.autoPlay = autoPlay;
    if( autoPlay && playbackState == PlaybackState.OPEN ) {
      start();
    }
  }

  public void showMediaController( boolean show ) {
    setMediaController( show ? new MediaController( getContext() ) : null );
  }

  /**
   * Before the video is loaded, VideoView remembers the request and calls start again once it is
   * loaded; the state changes only then.
   */
  @Override
  public void start() {
    super.start();
    if( prepared ) {
      setPlaybackState( PlaybackState.PLAY );
    }
  }

  @Override
  public void pause() {
    super.pause();
    if( prepared ) {
      setPlaybackState( PlaybackState.PAUSE );
    }
  }

  public PlaybackState getPlaybackState() {
    return playbackState;
  }

  /**
   * 1 while playing, otherwise 0.
   */
  public float getPlaybackSpeed() {
    return getSpeed( playbackState );
  }

  private static float getSpeed( PlaybackState state ) {
    return state == PlaybackState.PLAY ? 1f : 0f;
  }

  @Override
  public void onPrepared( MediaPlayer mediaPlayer ) {
    // Set before the state change so a start that follows READY reports PLAY.
    prepared = true;
    setPlaybackState( PlaybackState.READY );
  }

  @Override
  public void onCompletion( MediaPlayer mediaPlayer ) {
    setPlaybackState( PlaybackState.FINISH );
  }

  /**
   * The error is reported to JavaScript instead of VideoView's error dialog.
   */
  @Override
  public boolean onError( MediaPlayer mediaPlayer, int what, int extra ) {
    // After an error, start and pause report nothing until a new uri has been prepared.
    prepared = false;
    setPlaybackState( PlaybackState.FAIL );
    // Returning true marks the error as handled, so MediaPlayer does not go on to call
    // onCompletion.
    return true;
  }

  private void setPlaybackState( PlaybackState state ) {
    // The new state is stored before notifying, so code reading getPlaybackState during a
    // notification sees it.
    PlaybackState oldState = playbackState;
    playbackState = state;
    // A repeated state sends nothing, e.g. pause while already PAUSE.
    if( oldState != state ) {
      notifyRemoteObject( EVENT_STATE_CHANGED, PROP_STATE, state.name().toLowerCase() );
      // Speed events come only on entering or leaving PLAY: READY to PLAY sends 1, PLAY to PAUSE
      // sends 0, PAUSE to FINISH sends nothing.
      if( getSpeed( oldState ) != getSpeed( state ) ) {
        notifyRemoteObject( EVENT_SPEED_CHANGED, PROP_SPEED, getSpeed( state ) );
      }
    }
  }

  private void notifyRemoteObject( String event, String key, Object value ) {
    // The registered object is the holder; before it is registered nobody is told.
    RemoteObject remoteObject = ActivityUtil.getTabrisActivity( this ).getRemoteObject( getParent() );
    if( remoteObject != null ) {
      remoteObject.notify( event, key, value );
    }
  }
}
