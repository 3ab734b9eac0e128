package com.eclipsesource.tabris.android.internal;

/**
 * Argument checks that throw an IllegalArgumentException naming the parameter or its type. Each
 * check returns the checked value, so it can be used in an assignment.
 */
public class ParamCheck {

  private ParamCheck() {
    // prevent instantiation
  }

  /**
   * A null type is named "null" in the message instead of causing a NullPointerException.
   */
  public static <T> T notNull(T value, Class<?> type) {
    if (value == null) {
      throw new IllegalArgumentException("The parameter of type " + getName(type) + " must not be null.");
    }
    return value;
  }

  public static <T> T notNull(T value, String name) {
    if (value == null) {
      throw new IllegalArgumentException("The parameter '" + name + "' must not be null.");
    }
    return value;
  }

  /**
   * A null value fails with the "must not be null" message before emptiness is checked; whitespace
   * alone counts as not empty.
   */
  public static String notNullOrEmpty(String value, String name) {
    notNull(value, name);
    if (value.isEmpty()) {
      throw new IllegalArgumentException("The parameter '" + name + "' must not be empty.");
    }
    return value;
  }

  private static String getName(Class<?> type) {
    // Simple name only: TabrisActivity.class gives "TabrisActivity".
    return type == null ? "null" : type.getSimpleName();
  }
}
