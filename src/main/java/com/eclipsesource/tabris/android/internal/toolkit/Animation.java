/*
 * Builds and runs a property animation on a registered View for a remote client. Setters configure
 * one shared ObjectAnimator directly (target, duration, delay, easing, repeat), while each visual
 * setter appends a PropertyValuesHolder to a list. start installs all collected holders on the
 * animator, attaches a listener that notifies the remote object with "completed" when the
 * animation ends, and starts it. The target and holders must therefore be set before start.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.ParamCheck;

import java.util.ArrayList;
import java.util.List;

public class Animation {

  private static final String EASING_LINEAR = "linear";
  private static final String EASING_EASE_OUT = "ease-out";
  private static final String EASING_EASE_IN = "ease-in";
  private static final String EASING_EASE_IN_OUT = "ease-in-out";

  private final ObjectAnimator animator;
  /**
   * Collects one holder per visual setter call; nothing is animated until start copies the list
   * into the animator.
   */
  private final List<PropertyValuesHolder> valueHolders;
  private final TabrisContext tabrisContext;

  public Animation( TabrisContext tabrisContext ) {
    this.tabrisContext = ParamCheck.notNull( tabrisContext, TabrisContext.class );
    animator = new ObjectAnimator();
    valueHolders = new ArrayList<>();
  }

  public void setTarget( String targetId ) {
    // Resolves the id through the object registry, so the target view must already be registered
    // under that id.
    View view = tabrisContext.getObjectRegistry().getObject( targetId, View.class );
    animator.setTarget( view );
  }

  public void setDuration( long duration ) {
    animator.setDuration( duration );
  }

  public void setDelay( long delay ) {
    animator.setStartDelay( delay );
  }

  public void setEasing( String easing ) {
    animator.setInterpolator( createInterpolator( easing ) );
  }

  /**
   * A null easing makes the switch throw a NullPointerException; an unrecognised string returns
   * null, and a null interpolator makes the animator interpolate linearly.
   */
  private Interpolator createInterpolator( String easing ) {
    BaseInterpolator interpolator;
    switch( easing ) {
      case EASING_EASE_IN:
        interpolator = new AccelerateInterpolator();
        break;
      case EASING_EASE_OUT:
        interpolator = new DecelerateInterpolator();
        break;
      case EASING_EASE_IN_OUT:
        interpolator = new AccelerateDecelerateInterpolator();
        break;
      case EASING_LINEAR:
        interpolator = new LinearInterpolator();
        break;
      default:
        interpolator = null;
    }
    return interpolator;
  }

  public void setReverse( boolean reverse ) {
    // The repeat mode only matters when the repeat count is above zero or infinite; with REVERSE
    // each repetition plays backwards from where the previous one ended.
    if( reverse ) {
      animator.setRepeatMode( ValueAnimator.REVERSE );
    } else {
      animator.setRepeatMode( ValueAnimator.RESTART );
    }
  }

  /**
   * The Integer is auto-unboxed, so passing null throws a NullPointerException.
   */
  public void setRepeat( Integer repeat ) {
    animator.setRepeatCount( repeat );
  }

  public void setAlpha( float alpha ) {
    valueHolders.add( createHolder( View.ALPHA, alpha ) );
  }

  public void setTranslationX( float x ) {
    valueHolders.add( createHolder( View.TRANSLATION_X, x ) );
  }

  public void setTranslationY( float y ) {
    valueHolders.add( createHolder( View.TRANSLATION_Y, y ) );
  }

  /**
   * On devices older than Lollipop the Z translation is silently dropped, and the other properties
   * still animate.
   */
  @TargetApi( Build.VERSION_CODES.LOLLIPOP )
  public void setTranslationZ( float z ) {
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
      valueHolders.add( createHolder( View.TRANSLATION_Z, z ) );
    }
  }

  public void setScaleX( float scaleX ) {
    valueHolders.add( createHolder( View.SCALE_X, scaleX ) );
  }

  public void setScaleY( float scaleY ) {
    valueHolders.add( createHolder( View.SCALE_Y, scaleY ) );
  }

  public void setRotation( float deg ) {
    valueHolders.add( createHolder( View.ROTATION, deg ) );
  }

  public void setRotationX( float deg ) {
    valueHolders.add( createHolder( View.ROTATION_X, deg ) );
  }

  public void setRotationY( float deg ) {
    valueHolders.add( createHolder( View.ROTATION_Y, deg ) );
  }

  /**
   * A holder with a single value animates from the view's current property value to val, e.g. an
   * alpha of 0 fades the view out from whatever alpha it has.
   */
  PropertyValuesHolder createHolder( Property<View, Float> property, float val ) {
    return PropertyValuesHolder.ofFloat( property, val );
  }

  public void start() {
    // The remote object is looked up at start time, so this Animation must be registered in the
    // object registry before start is called.
    RemoteObject remote = tabrisContext.getObjectRegistry().getRemoteObjectForObject( this );
    // setValues replaces any values previously set on the animator with the full holder list.
    animator.setValues( valueHolders.toArray( new PropertyValuesHolder[valueHolders.size()] ) );
    animator.addListener( new AnimationStateListener( remote ) );
    animator.start();
  }

  public void cancel() {
    // ObjectAnimator also calls onAnimationEnd after a cancel, so a cancelled animation still
    // notifies "completed".
    animator.cancel();
  }

  /**
   * Package-private access to the underlying animator.
   */
  ObjectAnimator getAnimator() {
    return animator;
  }

  /**
   * Forwards the animator's end callback to the remote side; the cancel callback is not
   * overridden, so it sends nothing extra.
   */
  private static class AnimationStateListener extends AnimatorListenerAdapter {

    private final RemoteObject remoteObject;

    public AnimationStateListener( RemoteObject remoteObject ) {
      this.remoteObject = remoteObject;
    }

    @Override
    public void onAnimationEnd( Animator animation ) {
      remoteObject.notify( "completed" );
    }
  }
}
