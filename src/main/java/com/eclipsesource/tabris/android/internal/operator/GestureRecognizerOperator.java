/*
 * Builds gesture recognizers for the view whose id is given in the "target" property and attaches
 * them to that view's touch handling. Creating one looks up the target's CompositeTouchListener in
 * the listener registry, finds or adds a GestureRecognizerHolder inside it, and stores the
 * recognizer there. Destroying one reverses those steps and detaches the holder once it holds no
 * recognizers. Tap and longpress recognizers are coupled: a longpress is always linked to a tap
 * recognizer on the same view, and a tap created later picks up an existing longpress.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.support.annotation.NonNull;
import android.view.View;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.toolkit.gesture.Direction;
import com.eclipsesource.tabris.android.internal.toolkit.gesture.GestureRecognizerHolder;
import com.eclipsesource.tabris.android.internal.toolkit.gesture.IGestureRecognizer;
import com.eclipsesource.tabris.android.internal.toolkit.gesture.LongpressGestureRecognizer;
import com.eclipsesource.tabris.android.internal.toolkit.gesture.PanGestureRecognizer;
import com.eclipsesource.tabris.android.internal.toolkit.gesture.SwipeGestureRecognizer;
import com.eclipsesource.tabris.android.internal.toolkit.gesture.TapGestureRecognizer;
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeTouchListener;

public class GestureRecognizerOperator extends AbstractOperator<IGestureRecognizer> {

  private static final String TYPE_PAN = "pan";
  private static final String TYPE_SWIPE = "swipe";
  private static final String TYPE_TAP = "tap";
  private static final String TYPE_LONGPRESS = "longpress";
  private static final String TYPE = "tabris.GestureRecognizer";

  private TabrisContext tabrisContext;

  public GestureRecognizerOperator( TabrisContext tabrisContext ) {
    this.tabrisContext = tabrisContext;
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public IGestureRecognizer create( @NonNull String id, @NonNull Properties properties ) {
    String target = properties.getStringChecked( "target" );
    IGestureRecognizer gestureRecognizer = createGestureRecognizer( properties );
    getGestureRecognizerHolder( target ).addGestureRecognizer( gestureRecognizer );
    return gestureRecognizer;
  }

  private GestureRecognizerHolder getGestureRecognizerHolder( String viewId ) {
    // The target must already have a CompositeTouchListener registered. The holder is created
    // lazily, so each composite listener gets at most one holder through this path.
    CompositeTouchListener compositeListener = tabrisContext.getListenerRegistry().findListener( viewId, CompositeTouchListener.class );
    GestureRecognizerHolder holder = ( GestureRecognizerHolder )compositeListener.findListener( GestureRecognizerHolder.class );
    if( holder == null ) {
      holder = new GestureRecognizerHolder();
      compositeListener.addListener( holder );
    }
    return holder;
  }

  private IGestureRecognizer createGestureRecognizer( Properties properties ) {
    // A missing "fingers" value counts as 1, so only an explicit value such as 2 throws, and it
    // does so before any recognizer is built or attached.
    if( getFingers( properties ) > 1 ) {
      throw new RuntimeException( "Only gestures with 1 finger are supported" );
    }
    String targetViewId = properties.getStringChecked( "target" );
    // The same target id serves two lookups: the view comes from the object registry, while the
    // holder comes from the listener registry.
    View view = tabrisContext.getObjectRegistry().getObject( targetViewId, View.class );
    IGestureRecognizer recognizer;
    String type = properties.getStringChecked( "type" );
    switch( type ) {
      case TYPE_TAP:
        recognizer = createTapGestureRecognizer( targetViewId, view );
        break;
      case TYPE_LONGPRESS:
        recognizer = createLongpressGestureRecognizer( targetViewId, view );
        break;
      case TYPE_SWIPE:
        recognizer = new SwipeGestureRecognizer( view, getDirection( properties ) );
        break;
      case TYPE_PAN:
        recognizer = new PanGestureRecognizer( view, getDirection( properties ) );
        break;
      default:
        throw new RuntimeException( "Unrecognized gesture type " + type );
    }
    return recognizer;
  }

  private TapGestureRecognizer createTapGestureRecognizer( String targetViewId, View view ) {
    // An existing tap recognizer in the holder is reused rather than replaced. It may have been
    // created implicitly by an earlier longpress, which keeps one tap recognizer per view.
    TapGestureRecognizer tapRecognizer = getGestureRecognizer( targetViewId, TapGestureRecognizer.class );
    if( tapRecognizer == null ) {
      tapRecognizer = new TapGestureRecognizer( view );
    }
    LongpressGestureRecognizer longpressRecognizer = getGestureRecognizer( targetViewId, LongpressGestureRecognizer.class );
    if( longpressRecognizer != null ) {
      tapRecognizer.setLongpressRecognizer( longpressRecognizer );
    }
    return tapRecognizer;
  }

  private IGestureRecognizer createLongpressGestureRecognizer( String targetViewId, View view ) {
    // A fresh longpress recognizer is built every time. A tap recognizer created here is added to
    // the holder directly, because only the longpress is returned to create(). Such a tap has no
    // remote object of its own, and destroy relies on that to recognise it.
    LongpressGestureRecognizer longpressRecognizer = new LongpressGestureRecognizer( view );
    TapGestureRecognizer tapRecognizer = getGestureRecognizer( targetViewId, TapGestureRecognizer.class );
    if( tapRecognizer == null ) {
      tapRecognizer = new TapGestureRecognizer( view );
      getGestureRecognizerHolder( targetViewId ).addGestureRecognizer( tapRecognizer );
    }
    tapRecognizer.setLongpressRecognizer( longpressRecognizer );
    return longpressRecognizer;
  }

  private <T extends IGestureRecognizer> T getGestureRecognizer( String target, Class<T> clazz ) {
    return getGestureRecognizerHolder( target ).getGestureRecognizer( clazz );
  }

  private Direction getDirection( Properties properties ) {
    // Whenever the lookup yields null, for example when "direction" is absent, the direction falls
    // back to ANY.
    Direction direction = Direction.getDirectionForName( properties.getString( "direction" ) );
    if( direction == null ) {
      direction = Direction.ANY;
    }
    return direction;
  }

  private int getFingers( Properties properties ) {
    Integer fingers = properties.getInteger( "fingers" );
    return fingers == null ? 1 : fingers;
  }

  @Override
  public void destroy( @NonNull IGestureRecognizer gestureRecognizer ) {
    // The recognizer's view is mapped back to its remote object to recover the id under which its
    // listener is registered. If the view no longer has a remote object, nothing is detached.
    RemoteObject remoteObject = tabrisContext.getObjectRegistry().getRemoteObjectForObject( gestureRecognizer.getView() );
    if( remoteObject != null ) {
      CompositeTouchListener compositeListener = tabrisContext.getListenerRegistry().findListener( remoteObject.getId(), CompositeTouchListener.class );
      GestureRecognizerHolder holder = ( GestureRecognizerHolder )compositeListener.findListener( GestureRecognizerHolder.class );
      if( holder != null ) {
        // The implicit tap is removed before the longpress itself. This way the emptiness check
        // below sees both gone and can drop the holder.
        removeTapRecognizerOfLongpressRecognizer( holder, gestureRecognizer );
        holder.removeGestureRecognizer( gestureRecognizer );
        if( !holder.hasGestureRecognizers() ) {
          compositeListener.removeListener( holder );
        }
      }
    }
  }

  private void removeTapRecognizerOfLongpressRecognizer( GestureRecognizerHolder holder, IGestureRecognizer gestureRecognizer ) {
    if( gestureRecognizer instanceof LongpressGestureRecognizer ) {
      TapGestureRecognizer tapRecognizer = holder.getGestureRecognizer( TapGestureRecognizer.class );
      // Only a tap recognizer without a remote object, meaning one created implicitly for a
      // longpress, is removed. A tap that the client created explicitly stays attached.
      if( tapRecognizer != null && tabrisContext.getObjectRegistry().getRemoteObjectForObject( tapRecognizer ) == null ) {
        holder.removeGestureRecognizer( tapRecognizer );
      }
    }
  }
}
