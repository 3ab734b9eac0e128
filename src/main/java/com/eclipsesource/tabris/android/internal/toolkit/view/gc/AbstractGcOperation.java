package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import android.util.SparseArray;

import com.eclipsesource.tabris.android.internal.toolkit.util.ArrayBackedPrimitiveListImpl;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

import java.util.Arrays;

/**
 * One drawing operation of a graphical context, known by its name. Its signature gives the type
 * of each argument in the packed operation arrays ('D' double, 'B' boolean, 'S' string, 'I' int,
 * '[' ... ']' a nested list, '?' a slot that is not read). An operation may be called with fewer
 * arguments than its signature has, so the index that reads them is built from the first
 * argumentCount signature entries: a 4 argument "drawImage" then reports size() 4.
 */
public abstract class AbstractGcOperation {

  private final String name;
  private final char[] signature;
  private final SparseArray<ArrayBackedPrimitiveListImpl.Index> indexes;

  public AbstractGcOperation( String name, char[] signature ) {
    this.name = name;
    this.signature = signature;
    // Keyed by argument count, so it holds at most signature.length + 1 indexes.
    this.indexes = new SparseArray<ArrayBackedPrimitiveListImpl.Index>();
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the index for a call with the given number of arguments; indexes are built once per
   * argument count and then reused.
   */
  public ArrayBackedPrimitiveListImpl.Index getIndex( int argumentCount ) {
    // Zero arguments are allowed and give an index over an empty signature.
    if( argumentCount < 0 || argumentCount > signature.length ) {
      throw new IllegalArgumentException( "The '" + name + "' operation takes at most "
                                          + signature.length + " arguments but got "
                                          + argumentCount + "." );
    }
    ArrayBackedPrimitiveListImpl.Index index = indexes.get( argumentCount );
    if( index == null ) {
      // Only the first argumentCount types are used: a signature of 9 entries called with 4
      // arguments is indexed by its first 4.
      index = ArrayBackedPrimitiveListImpl.createIndex( Arrays.copyOf( signature, argumentCount ) );
      // Cached so later calls with the same count reuse the index.
      indexes.put( argumentCount, index );
    }
    return index;
  }

  public abstract void execute( GraphicalContext gc, PrimitiveList properties );

}
