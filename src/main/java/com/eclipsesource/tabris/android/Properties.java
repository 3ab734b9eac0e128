/*
 * Wraps a string-keyed map of loosely typed values and offers typed readers that check each
 * value's runtime class before casting. Scalar getters return null for an absent key and throw
 * IllegalStateException with a formatted message when the stored value has another type. The
 * Checked variants also reject a null result, and the Safe variants substitute false, an empty
 * list or an empty Properties. List, map and matrix readers validate their elements, and a list of
 * numbers is converted to the requested Number subclass. A Font can be built from either a
 * positional list or a nested Properties.
 */
package com.eclipsesource.tabris.android;

import static com.eclipsesource.tabris.android.internal.ParamCheck.notNull;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Properties {

  /**
   * MessageFormat placeholders: {0} is the key, {1} the expected class name and {2} the actual
   * class name; the doubled quotes print as literal single quotes around the key.
   */
  private static final String NOT_INSTANCE_TEXT = "Property ''{0}'' is not an instance of {1} but of {2}";
  private static final String NOT_COLLECTION_INSTANCE_TEXT = "Collection element is not an instance of {0}";
  private static final String PARAM_KEY = "key";

  private final Map<String, Object> propertiesMap;

  public Properties(String key, Object value) {
    this();
    propertiesMap.put(key, value);
  }

  public Properties() {
    propertiesMap = new HashMap<String, Object>();
  }

  /**
   * Copies the given map, so later changes to the caller's map do not show up here.
   */
  public Properties(Map<String, Object> map) {
    propertiesMap = new HashMap<String, Object>(map);
  }

  public boolean hasProperty(String key) {
    notNull(key, PARAM_KEY);
    return propertiesMap.containsKey(key);
  }

  public void add(String key, Object value) {
    notNull(key, PARAM_KEY);
    propertiesMap.put(key, value);
  }

  public void add(Map<String, Object> properties) {
    notNull(properties, "properties");
    // Entries from the given map overwrite existing entries that have equal keys.
    propertiesMap.putAll(properties);
  }

  public Map<String, Object> getAll() {
    // The view is read-only but live, so values added later through add also appear in it.
    return Collections.unmodifiableMap(propertiesMap);
  }

  /**
   * The cast is unchecked here, so a wrong T only fails with a ClassCastException where the caller
   * uses the result.
   */
  public <T> T get(String key) {
    return (T)propertiesMap.get(key);
  }

  public String getString(String key) {
    // Any character sequence is returned as a plain String
    return propertiesMap.get(key) instanceof CharSequence
        ? getAs(key, CharSequence.class).toString()
        : getAs(key, String.class);
  }

  public String getStringChecked(String key) {
    String value = getString(key);
    notNull(value, key);
    return value;
  }

  public Integer getInteger(String key) {
    Number number = getAs(key, Number.class);
    // Any Number is narrowed through intValue, so a stored Double of 2.7 yields 2.
    return number != null ? Integer.valueOf(number.intValue()) : null;
  }

  public Integer getIntegerChecked(String key) {
    Integer integer = getInteger(key);
    notNull(integer, key);
    return integer;
  }

  public Boolean getBoolean(String key) {
    return getAs(key, Boolean.class);
  }

  /**
   * An absent key gives false, but a value that is not a Boolean still throws through getAs.
   */
  public boolean getBooleanSafe(String key) {
    Boolean value = getAs(key, Boolean.class);
    return value == null
        ? false
        : value.booleanValue();
  }

  public Float getFloat(String key) {
    Number number = getAs(key, Number.class);
    return number != null ? Float.valueOf(number.floatValue()) : null;
  }

  public Long getLong(String key) {
    Number number = getAs(key, Number.class);
    return number != null ? Long.valueOf(number.longValue()) : null;
  }

  /**
   * Accepts either the list form or a nested Properties, and any other value, including an absent
   * key, gives null. An exception raised while building the font is wrapped in an
   * IllegalStateException that names the source value.
   */
  public Font getFont(String key) {
    Font result = null;
    Object object = propertiesMap.get(key);
    try {
      if (object instanceof List<?>) {
        result = createFontFromList((List<Object>)object);
      }
      else if (object instanceof Properties) {
        result = createFontFromProperties((Properties)object);
      }
    } catch (Exception error) {
      throw new IllegalStateException("Could not create Font from " + object, error);
    }

    return result;
  }

  private Font createFontFromProperties(Properties fontProperties) {
    Font font = new Font();
    font.setFamilies(fontProperties.getList("family", String.class));
    font.setWeight(fontProperties.getString("weight"));
    font.setStyle(fontProperties.getString("style"));
    font.setSize(fontProperties.getInteger("size"));
    return font;
  }

  /**
   * Expects the families list at index 0, the size at 1, a bold flag at 2 and an italic flag at 3.
   * For example, [["Arial"], 12, true, false] gives size 12, weight "bold" and a null style, while
   * a shorter list throws, which getFont wraps.
   */
  private Font createFontFromList(List<Object> list) {
    Font font = new Font();
    font.setFamilies((List<String>)list.get(0));
    font.setSize(((Number)list.get(1)).intValue());
    String weight = getAsStringFromBoolean(list, 2, "bold");
    String style = getAsStringFromBoolean(list, 3, "italic");
    font.setWeight(weight);
    font.setStyle(style);
    return font;
  }

  private String getAsStringFromBoolean(List<Object> list, int index, String value){
    Object entry = list.get(index);
    // Only a Boolean true maps to the label; false, null or a non-Boolean entry gives null.
    return (entry instanceof Boolean) && ((Boolean)entry).booleanValue() ? value : null;
  }

  public <T> List<T> getListSafe(String key, Class<T> type) {
    List<T> result = getList(key, type);
    return result == null ? new ArrayList<T>() : result;
  }

  /**
   * Returns the stored list itself when every non-null element already has the requested type.
   * Otherwise it returns a converted copy for Number types and throws for any other type.
   */
  public <T> List<T> getList(String key, Class<T> type) {
    notNull(key, PARAM_KEY);
    List<T> result = null;
    Object object = propertiesMap.get(key);
    if (object != null) {
      if (!List.class.isInstance(object)) {
        throw new IllegalStateException(MessageFormat.format(NOT_INSTANCE_TEXT, key, List.class.getName(), object.getClass().getName()));
      }
      if (containsOnlyElementsOfType(((List<T>)object), type)) {
        result = (List<T>)object;
      } else if (Number.class.isAssignableFrom(type)) {
        result = convertToNumberType(((List<T>)object), type);
      } else {
        throw createCollectionNotOfInstanceException(type);
      }
    }
    return result;
  }

  private <T> List<T> convertToNumberType(List<T> objects, Class<T> type) {
    List<Number> numbers = new ArrayList<Number>();
    for (T t : objects) {
      if (!(t instanceof Number)) {
        throw new IllegalStateException("List entry is not of type Number.");
      }
      Number n = (Number)t;
      if (type == Integer.class) {
        numbers.add(Integer.valueOf(n.intValue()));
      } else if (type == Float.class) {
        numbers.add(Float.valueOf(n.floatValue()));
      } else if (type == Double.class) {
        numbers.add(Double.valueOf(n.doubleValue()));
      } else if (type == Long.class) {
        numbers.add(Long.valueOf(n.longValue()));
      } else if (type == Short.class) {
        numbers.add(Short.valueOf(n.shortValue()));
      } else if (type == Byte.class) {
        numbers.add(Byte.valueOf(n.byteValue()));
      }
    }
    return (List<T>)numbers;
  }

  private IllegalStateException createCollectionNotOfInstanceException(Class type) {
    return new IllegalStateException(MessageFormat.format(NOT_COLLECTION_INSTANCE_TEXT, type.getSimpleName()));
  }

  public <T> Map<String, T> getMap(String key, Class<T> valueType) {
    notNull(key, PARAM_KEY);
    Map<String, T> result = null;
    Object object = propertiesMap.get(key);
    if (object != null) {
      if (!Map.class.isInstance(object)) {
        throw new IllegalStateException(MessageFormat.format(NOT_INSTANCE_TEXT, key, Map.class.getName(), object.getClass().getName()));
      }
      // Only the values are checked against valueType; the keys are cast to String without a
      // check.
      result = ((Map<String, T>)object);
      ensureElementsOfType(result.values(), valueType);
    }
    return result;
  }

  public <T> List<List<T>> getMatrix(String key, Class<T> clazz) {
    notNull(key, PARAM_KEY);
    List<List<T>> result = null;
    Object object = propertiesMap.get(key);
    if (object != null) {
      if (!List.class.isInstance(object)) {
        throw new IllegalStateException(MessageFormat.format(NOT_INSTANCE_TEXT, key, List.class.getName(), object.getClass().getName()));
      }
      result = (List<List<T>>)object;
      // Each row must be a List, and then each row's elements must match clazz. A null row passes
      // both checks, because a null collection counts as valid.
      ensureElementsOfType((List<?>)result, List.class);
      for (List<?> elements : result) {
        ensureElementsOfType(elements, clazz);
      }
    }
    return result;
  }

  private boolean containsOnlyElementsOfType(Collection<?> collection, Class<?> type) {
    boolean result = true;
    if (collection != null) {
      for (Object object : collection) {
        // A null element counts as matching any type.
        if (object != null && !type.isInstance(object)) {
          result = false;
          break;
        }
      }
    }
    return result;
  }

  private void ensureElementsOfType(Collection<?> collection, Class<?> type) {
    if (!containsOnlyElementsOfType(collection, type)) {
      throw new IllegalStateException(MessageFormat.format(NOT_COLLECTION_INSTANCE_TEXT, type.getSimpleName()));
    }
  }

  public Properties getProperties(String key) {
    Object properties = propertiesMap.get(key);
    // A value of another type is treated as absent instead of throwing as getAs does.
    properties = properties instanceof Properties ? properties : null;
    return (Properties)properties;
  }

  public Properties getPropertiesSafe(String key) {
    Object properties = propertiesMap.get(key);
    return properties instanceof Properties ? (Properties)properties : new Properties();
  }

  @Override
  public int hashCode() {
    return propertiesMap.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    if (obj == this) {
      result = true;
    } else if (obj != null && obj.getClass() == Properties.class) {
      Properties other = (Properties)obj;
      result = propertiesMap.equals(other.propertiesMap);
    }
    return result;
  }

  /**
   * Shared by the scalar getters: it gives null for a missing or null-valued key and throws when
   * the value is not an instance of clazz.
   */
  private <T> T getAs(String key, Class<T> clazz) {
    notNull(key, PARAM_KEY);
    T result = null;
    Object object = propertiesMap.get(key);
    if (object != null) {
      if (!clazz.isInstance(object)) {
        throw new IllegalStateException(MessageFormat.format(NOT_INSTANCE_TEXT, key, clazz.getName(), object.getClass().getName()));
      }
      result = (T)object;
    }
    return result;
  }

  @Override
  public String toString() {
    return "Properties [properties=" + propertiesMap + "]";
  }

}
