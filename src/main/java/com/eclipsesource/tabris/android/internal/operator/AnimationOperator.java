/*
 * Creates one Animation per remote object and feeds it protocol values. set copies each top-level
 * option that is present, then the nested end values, and call starts or cancels the animation.
 * Units are converted here before the values reach Animation: translations go through the
 * toolkit's density factor and rotations are turned from radians into degrees. A key missing from
 * a set call leaves the animation's earlier value in place.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.toolkit.Animation;

import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_DELAY;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_DURATION;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_EASING;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_OPACITY;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_PROPERTIES;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_REPEAT;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_REVERSE;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_ROTATION;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_ROTATION_X;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_ROTATION_Y;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_SCALE_X;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_SCALE_Y;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_TARGET;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_TRANSFORM;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_TRANSLATION_X;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_TRANSLATION_Y;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_TRANSLATION_Z;

/**
 * Operator for "tabris.Animation": "target" (a view id), "duration", "delay", "easing", "repeat",
 * "reverse" and "properties" with the end values "opacity" and "transform" (read like the view's
 * transform property: translations in dip, rotations in radians, missing values at their default);
 * methods "start" and "cancel"; the Animation sends "completed".
 */
public class AnimationOperator extends AbstractOperator<Animation> {

  private static final String TYPE = "tabris.Animation";
  private static final String METHOD_START = "start";
  private static final String METHOD_CANCEL = "cancel";

  /**
   * Needed both to create each Animation and for the density factor used by toPixel.
   */
  private final TabrisContext tabrisContext;

  public AnimationOperator( TabrisContext tabrisContext ) {
    this.tabrisContext = tabrisContext;
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public Animation create( @NonNull String id, @NonNull Properties properties ) {
    return new Animation( tabrisContext );
  }

  @Override
  public void set( @NonNull Animation animation, @NonNull Properties properties ) {
    if( properties.hasProperty( PROP_TARGET ) ) {
      animation.setTarget( properties.getString( PROP_TARGET ) );
    }
    if( properties.hasProperty( PROP_DURATION ) ) {
      animation.setDuration( properties.getLong( PROP_DURATION ) );
    }
    if( properties.hasProperty( PROP_DELAY ) ) {
      animation.setDelay( properties.getLong( PROP_DELAY ) );
    }
    if( properties.hasProperty( PROP_EASING ) ) {
      animation.setEasing( properties.getString( PROP_EASING ) );
    }
    if( properties.hasProperty( PROP_REPEAT ) ) {
      animation.setRepeat( properties.getInteger( PROP_REPEAT ) );
    }
    if( properties.hasProperty( PROP_REVERSE ) ) {
      animation.setReverse( properties.getBooleanSafe( PROP_REVERSE ) );
    }
    if( properties.hasProperty( PROP_PROPERTIES ) ) {
      setAnimatedProperties( animation, properties.getProperties( PROP_PROPERTIES ) );
    }
  }

  private void setAnimatedProperties( Animation animation, Properties properties ) {
    if( properties.hasProperty( PROP_OPACITY ) ) {
      animation.setAlpha( properties.getFloat( PROP_OPACITY ) );
    }
    // A missing transform changes no transform value, but a present one sets all eight, so a
    // transform of only scaleX 2 also resets the translations and rotations to 0 and scaleY to 1.
    Properties transform = properties.getProperties( PROP_TRANSFORM );
    if( transform != null ) {
      // Translations are given in dip and pass through the toolkit's density factor before
      // reaching the animation.
      animation.setTranslationX( toPixel( getFloat( transform, PROP_TRANSLATION_X, 0f ) ) );
      animation.setTranslationY( toPixel( getFloat( transform, PROP_TRANSLATION_Y, 0f ) ) );
      animation.setTranslationZ( toPixel( getFloat( transform, PROP_TRANSLATION_Z, 0f ) ) );
      // Scales get no unit conversion and default to 1, which leaves the size unchanged.
      animation.setScaleX( getFloat( transform, PROP_SCALE_X, 1f ) );
      animation.setScaleY( getFloat( transform, PROP_SCALE_Y, 1f ) );
      // Rotations arrive in radians: a rotation of Math.PI becomes 180 degrees.
      animation.setRotation( toDegrees( getFloat( transform, PROP_ROTATION, 0f ) ) );
      animation.setRotationX( toDegrees( getFloat( transform, PROP_ROTATION_X, 0f ) ) );
      animation.setRotationY( toDegrees( getFloat( transform, PROP_ROTATION_Y, 0f ) ) );
    }
  }

  private float getFloat( Properties transform, String key, float defaultValue ) {
    // The null check turns a missing value into the given default instead of failing on unboxing.
    Float value = transform.getFloat( key );
    return value != null ? value : defaultValue;
  }

  private float toPixel( float dip ) {
    return tabrisContext.getWidgetToolkit().multiplyByDensityFactor( dip );
  }

  private float toDegrees( float radians ) {
    return ( float )Math.toDegrees( radians );
  }

  @Override
  public Object call( @NonNull Animation animation, @NonNull String method, @NonNull Properties parameters ) {
    // Any other method name is ignored, and every call returns null.
    switch( method ) {
      case METHOD_START:
        animation.start();
        break;
      case METHOD_CANCEL:
        animation.cancel();
        break;
    }
    return null;
  }
}
