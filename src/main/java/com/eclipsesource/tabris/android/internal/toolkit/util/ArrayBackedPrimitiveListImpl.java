/*
 * Presents flat, typed primitive arrays as nested read-only lists. IndexLookupImpl parses a
 * signature of type letters ('D', 'B', 'S', 'I', '?') and bracketed nested lists into a table of
 * Position rows, one row per list. Each entry names a data type and a slot in that type's
 * BackingStore array. The list reads through that table and adds per-type view offsets, so several
 * signatures can be laid end to end over one store: createView advances the offsets by the
 * previous view's per-type counts before it switches to the new index. One list object is reused
 * across views and nested lists, so a returned list reflects whichever view or nested list was set
 * last.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayBackedPrimitiveListImpl implements ArrayBackedPrimitiveList {
  private BackingStore data;
  private Index viewIndex;
  /**
   * Row of the index table that this list reads: 0 for the top level, or the list number of a
   * nested list.
   */
  private int nestingLevel;
  /**
   * Per-type start slots in the backing arrays, indexed by the DATATYPE_ constants 0 to 3 and
   * added to every Position.arrayIndex that is read.
   */
  private int[] viewOffsets = new int[4];

  /**
   * Created lazily and reused for every nested list that get returns.
   */
  private ArrayBackedPrimitiveListImpl subList = null;

  /**
   * Parses the signature once; the result is meant to be passed to createView.
   */
  public static Index createIndex(char[] parameters) {
    return new IndexLookupImpl(parameters);
  }

  public ArrayBackedPrimitiveListImpl(int nestingLevel, BackingStore data) {
    this.data = data;
    this.nestingLevel = nestingLevel;
    this.viewOffsets = new int[]{0, 0, 0, 0};
  }

  /**
   * The offsets grow by the counts of the previous view's whole signature, all nesting levels
   * included. They must be read before viewIndex is replaced, because previousView may be this
   * same object. Example: after a view with signature "D[SI]", the next view reads doubles,
   * strings and ints from slot 1 each. A null previousView restarts every type at slot 0.
   */
  @Override
  public ArrayBackedPrimitiveList createView(Index lookup, ArrayBackedPrimitiveList previousView) {
    if (previousView != null) {
      if (!(previousView instanceof ArrayBackedPrimitiveListImpl)) {
        throw new IllegalStateException("Previous view must be an instance of ArrayBackedPrimitiveListImpl.");
      }

      viewOffsets[0] += ((ArrayBackedPrimitiveListImpl) previousView).viewIndex.countDoubles();
      viewOffsets[1] += ((ArrayBackedPrimitiveListImpl) previousView).viewIndex.countBooleans();
      viewOffsets[2] += ((ArrayBackedPrimitiveListImpl) previousView).viewIndex.countStrings();
      viewOffsets[3] += ((ArrayBackedPrimitiveListImpl) previousView).viewIndex.countIntegers();
    } else {
      this.viewOffsets = new int[]{0, 0, 0, 0};
    }

    viewIndex = lookup;
    return this;
  }

  @Override
  public Object get(int index) {
    // For a nested list the position holds its row number; for any other entry it holds a per-type
    // slot.
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    Object value = null;

    if (position.dataType == Index.DATATYPE_LIST) {
      if (subList == null) {
        subList = new ArrayBackedPrimitiveListImpl(position.arrayIndex, data);
      }
      // the cached sub list is reused for every nested list, so point it at the requested one
      subList.nestingLevel = position.arrayIndex;
      // The offsets array is shared, not copied, so a later createView on this list with a
      // previous view also shifts what the nested list reads.
      subList.viewOffsets = viewOffsets;
      subList.viewIndex = viewIndex;
      // A returned nested list stays valid only until the next nested list is fetched, because
      // that call repoints the same object.
      value = subList;
    } else if (position.dataType == Index.DATATYPE_NULL) {
      // '?' entries have no stored value to return.
      throw new IllegalArgumentException("Cannot access unknown value.");
    } else {
      // The DATATYPE_ constant also serves as the index into viewOffsets; the value comes back
      // boxed.
      value = data.get(position.dataType, position.arrayIndex + viewOffsets[position.dataType]);
    }

    return value;
  }

  @Override
  public PrimitiveList getAsList(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != Index.DATATYPE_LIST) {
      throw new IllegalArgumentException("Index " + index + " is not a List.");
    }

    // get repeats the lookup and returns the shared sub list object.
    return (PrimitiveList) get(index);
  }

  @Override
  public double getAsDouble(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != Index.DATATYPE_DOUBLE) {
      throw new IllegalArgumentException("Index " + index + " is not a double.");
    }

    return data.getDouble(position.arrayIndex + viewOffsets[Index.DATATYPE_DOUBLE]);
  }

  @Override
  public float getAsFloat(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != Index.DATATYPE_DOUBLE) {
      throw new IllegalArgumentException("Index " + index + " is not a double.");
    }

    // The value is stored as a double and narrowed, so precision beyond float is lost.
    return (float) data.getDouble(position.arrayIndex + viewOffsets[Index.DATATYPE_DOUBLE]);
  }

  @Override
  public boolean getAsBoolean(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != Index.DATATYPE_BOOLEAN) {
      throw new IllegalArgumentException("Index " + index + " is not a boolean.");
    }

    return data.getBoolean(position.arrayIndex + viewOffsets[Index.DATATYPE_BOOLEAN]);
  }

  @Override
  public String getAsString(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != Index.DATATYPE_STRING) {
      throw new IllegalArgumentException("Index " + index + " is not a string.");
    }

    return data.getString(position.arrayIndex + viewOffsets[Index.DATATYPE_STRING]);
  }

  @Override
  public int getAsInteger(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != Index.DATATYPE_INTEGER) {
      throw new IllegalArgumentException("Index " + index + " is not an integer.");
    }

    return data.getInteger(position.arrayIndex + viewOffsets[Index.DATATYPE_INTEGER]);
  }

  /**
   * Each nested list is converted at once, before the next get repoints the shared sub list, so
   * the result holds independent ArrayLists. A '?' entry makes the conversion throw.
   */
  @Override
  public List<?> toList() {
    List<Object> result = new ArrayList<Object>();
    for (int i = 0; i < size(); ++i) {
      Object value = get(i);
      if (value instanceof PrimitiveList) {
        value = ((PrimitiveList) value).toList();
      }
      result.add(value);
    }
    return result;
  }

  @Override
  public int size() {
    // Counts the entries in this list's own row; a nested list counts as one entry.
    return viewIndex.size(nestingLevel);
  }

  /**
   * These counts cover the whole signature, not only this nesting level.
   */
  public int countDoubles() {
    return viewIndex.countDoubles();
  }

  public int countInts() {
    return viewIndex.countIntegers();
  }

  public int countBooleans() {
    return viewIndex.countBooleans();
  }

  public int countStrings() {
    return viewIndex.countStrings();
  }

  /**
   * The constants 0 to 3 name both a backing array and a viewOffsets slot; LIST and NULL have no
   * array.
   */
  public static abstract class Index {
    public static final int DATATYPE_DOUBLE = 0;
    public static final int DATATYPE_BOOLEAN = 1;
    public static final int DATATYPE_STRING = 2;
    public static final int DATATYPE_INTEGER = 3;
    public static final int DATATYPE_LIST = 4;
    public static final int DATATYPE_NULL = 5;

    abstract Position lookupPosition(int listNumber, int index);
    abstract int size(int listNumber);
    abstract int countDoubles();
    abstract int countBooleans();
    abstract int countStrings();
    abstract int countIntegers();
  }

  /**
   * Positions plus view offsets index straight into these arrays, so each array must cover the
   * slots of every view read, or reads throw ArrayIndexOutOfBoundsException.
   */
  public static class BackingStore {
    private final double[] doubles;
    private final boolean[] booleans;
    private final String[] strings;
    private final int[] ints;

    public BackingStore(double[] doubles, boolean[] booleans, String[] strings, int[] ints) {
      this.doubles = doubles;
      this.booleans = booleans;
      this.strings = strings;
      this.ints = ints;
    }

    private Object get(int type, int index) {
      Object value = null;
      switch (type) {
        case Index.DATATYPE_DOUBLE:
          value = doubles[index];
          break;
        case Index.DATATYPE_BOOLEAN:
          value = booleans[index];
          break;
        case Index.DATATYPE_STRING:
          value = strings[index];
          break;
        case Index.DATATYPE_INTEGER:
          value = ints[index];
          break;
        default:
          // null values are rejected in previous step
          break;
      }

      return value;
    }

    private double getDouble(int index) {
      return doubles[index];
    }

    private boolean getBoolean(int index) {
      return booleans[index];
    }

    private String getString(int index) {
      return strings[index];
    }

    private int getInteger(int index) {
      return ints[index];
    }
  }

  /**
   * arrayIndex is a slot in the array for dataType, or, for DATATYPE_LIST, the row number of the
   * nested list in the index table.
   */
  public static class Position {
    int dataType;
    int arrayIndex;
  }

  private static class IndexLookupImpl extends Index {

    private final Position[][] lookup;
    private final int[] size;

    /**
     * Running next-slot counters per type, advanced while populate walks the signature; listOffset
     * is the last list number handed out.
     */
    int doubleOffset = 0;
    int booleanOffset = 0;
    int stringOffset = 0;
    int integerOffset = 0;
    int listOffset = 0;

    /**
     * Totals over the entire signature, which createView uses to advance the next view's offsets.
     */
    int doubleCount = 0;
    int booleanCount = 0;
    int stringCount = 0;
    int intCount = 0;

    public IndexLookupImpl(char[] parameters) {
      lookup = initialize(parameters);
      size = computeSize(lookup);
    }

    @Override
    public Position lookupPosition(int listNumber, int index) {
      return lookup[listNumber][index];
    }

    @Override
    public int size(int listNumber) {
      return size[listNumber];
    }

    @Override
    public int countDoubles() {
      return doubleCount;
    }

    @Override
    public int countBooleans() {
      return booleanCount;
    }

    @Override
    public int countStrings() {
      return stringCount;
    }

    @Override
    public int countIntegers() {
      return intCount;
    }

    private int[] computeSize(Position[][] lookup) {
      int[] result = new int[lookup.length];
      for (int i = 0; i < lookup.length; ++i) {
        result[i] = lookup[i].length;
      }
      return result;
    }

    private Position[][] initialize(char[] parameters) {
      int lists = countLists(parameters);
      // Row 0 is the top level; recursion fills the nested rows.
      Position[][] result = new Position[lists][];
      populate(result, 0, 0, parameters);
      // Only type letters are counted; brackets and '?' add to no total.
      for (char parameter : parameters) {
        if (parameter == 'D') {
          doubleCount++;
        } else if (parameter == 'B') {
          booleanCount++;
        } else if (parameter == 'S') {
          stringCount++;
        } else if (parameter == 'I') {
          intCount++;
        }
      }

      return result;
    }

    /**
     * Fills the row of list listNumber, starting at start. When it reaches ']' it returns how many
     * chars it used, including the ']', so the caller can skip past the nested part.
     */
    private int populate(Position[][] result, int listNumber, int start, char[] parameters) {
      int listCounter = listNumber;
      List<Position> row = new ArrayList<Position>();
      for (int index = start; index < parameters.length; ++index) {
        Position position = new Position();
        if (parameters[index] == 'D') {
          position.dataType = Index.DATATYPE_DOUBLE;
          position.arrayIndex = doubleOffset++;
        } else if (parameters[index] == 'B') {
          position.dataType = Index.DATATYPE_BOOLEAN;
          position.arrayIndex = booleanOffset++;
        } else if (parameters[index] == 'S') {
          position.dataType = Index.DATATYPE_STRING;
          position.arrayIndex = stringOffset++;
        } else if (parameters[index] == 'I') {
          position.dataType = Index.DATATYPE_INTEGER;
          position.arrayIndex = integerOffset++;
        } else if (parameters[index] == '[') {
          // Lists are numbered in the order their '[' appears, at any level of nesting.
          listCounter = ++listOffset;
          index += populate(result, listCounter, index + 1, parameters);
          position.dataType = Index.DATATYPE_LIST;
          position.arrayIndex = listCounter;
        } else if (parameters[index] == ']') {
          Position[] currentRow = row.toArray(new Position[row.size()]);
          result[listNumber] = currentRow;
          return index - start + 1;
        } else if (parameters[index] == '?') {
          position.dataType = Index.DATATYPE_NULL;
          // arrayIndex is never read for null entries.
          position.arrayIndex = 0;
        }
        row.add(position);
      }
      // Reached when no ']' ends this call, as for the top level row.
      Position[] currentRow = row.toArray(new Position[row.size()]);
      result[listNumber] = currentRow;

      return parameters.length;
    }

    /**
     * Number of rows: one for the top level plus one for each '['.
     */
    private int countLists(char[] parameters) {
      int result = 1; // zero level is always encapsulated within an array structure
      for (char parameter : parameters) {
        if (parameter == '[') {
          result++;
        }
      }
      return result;
    }
  }
}
