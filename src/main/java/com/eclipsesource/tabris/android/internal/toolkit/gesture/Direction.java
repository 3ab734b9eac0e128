package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import java.util.Locale;

/**
 * Directions a pan or swipe can be restricted to. The protocol names are the lowercase constant
 * names, e.g. "left" or "horizontal".
 */
public enum Direction {

  ANY, HORIZONTAL, VERTICAL, LEFT, RIGHT, UP, DOWN;

  /**
   * Returns null for a null or unknown name.
   */
  public static Direction getDirectionForName( String name ) {
    Direction result = null;
    if( name != null ) {
      for( Direction direction : values() ) {
        if( direction.name().toLowerCase( Locale.ENGLISH ).equals( name ) ) {
          result = direction;
        }
      }
    }
    return result;
  }
}
