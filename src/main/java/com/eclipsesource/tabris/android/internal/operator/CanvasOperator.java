package com.eclipsesource.tabris.android.internal.operator;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractViewOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandler;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.util.ArrayBackedPrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.util.ArrayBackedPrimitiveListImpl;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.AbstractGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.DrawImageGcOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator for "tabris.Canvas": a GraphicalContext view whose "draw" call runs canvas operations,
 * given either as "packedOperations" (the typed arrays unpacked by V8JavaScriptBridge.handleDraw)
 * or as "operations", a list of plain arrays such as ["drawImage", imageBitmapId, x, y].
 */
public class CanvasOperator extends AbstractViewOperator<GraphicalContext> {

  private static final String TYPE = "tabris.Canvas";

  private final PropertyHandler<GraphicalContext> propertyHandler;
  /**
   * An operation's op code in the packed form is its index here.
   */
  private final AbstractGcOperation[] operations;

  public CanvasOperator( Activity activity, TabrisContext tabrisContext ) {
    super( activity, tabrisContext );
    propertyHandler = new ViewPropertyHandler<>( activity, tabrisContext );
    // The order must match the op codes the packing side sends: drawImage is op code 0.
    operations = new AbstractGcOperation[] { new DrawImageGcOperation( tabrisContext ) };
  }

  @Override
  @NonNull
  public String getType() {
    return TYPE;
  }

  @Override
  public PropertyHandler<GraphicalContext> getPropertyHandler( @NonNull GraphicalContext gc ) {
    return propertyHandler;
  }

  @Override
  public GraphicalContext createView( @NonNull Properties properties ) {
    return new GraphicalContext( getActivity() );
  }

  @Override
  public Object call( @NonNull GraphicalContext gc, @NonNull String methodName, @NonNull Properties parameters ) {
    // Any other method does nothing and returns null.
    if( "draw".equals( methodName ) ) {
      // When both forms are given, packedOperations is used.
      if( parameters.hasProperty( "packedOperations" ) ) {
        drawPacked( gc, parameters.<List<Object>>get( "packedOperations" ) );
      } else {
        // Each plain operation names itself in slot 0, followed by its arguments in the same list.
        for( List<Object> operation : parameters.<List<List<Object>>>get( "operations" ) ) {
          // An unknown name throws, and that stops the rest of this call; operations run before it
          // have already drawn.
          findOperation( ( String )operation.get( 0 ) ).execute( gc, new ListPrimitiveList( operation ) );
        }
      }
    }
    return null;
  }

  /**
   * The packed list holds op codes, doubles, booleans, strings, ints and the length of the op codes
   * (V8JavaScriptBridge.setPackedOperationsParameters). The op codes hold two ints per operation:
   * its op code and its argument count, the name slot included; its arguments follow those of the
   * operation before it in the typed arrays. drawImage(id, 5, 10) is [0, 4] with id in the strings
   * and 5, 10 in the doubles.
   */
  private void drawPacked( GraphicalContext gc, List<Object> packed ) {
    int[] opCodes = ( int[] )packed.get( 0 );
    // This counts ints in opCodes, two per operation, so three operations give 6.
    int opCount = ( Integer )packed.get( 5 );
    ArrayBackedPrimitiveList arguments = new ArrayBackedPrimitiveListImpl(
      0, new ArrayBackedPrimitiveListImpl.BackingStore( ( double[] )packed.get( 1 ),
                                                         ( boolean[] )packed.get( 2 ),
                                                         ( String[] )packed.get( 3 ),
                                                         ( int[] )packed.get( 4 ) ) );
    ArrayBackedPrimitiveList previous = null;
    for( int i = 0; i < opCount; i += 2 ) {
      // An op code outside the table throws ArrayIndexOutOfBoundsException.
      AbstractGcOperation operation = operations[ opCodes[ i ] ];
      // The previous view is passed so that this one starts after its arguments; this is why the
      // operations are run strictly in order.
      previous = arguments.createView( operation.getIndex( opCodes[ i + 1 ] ), previous );
      operation.execute( gc, previous );
    }
  }

  private AbstractGcOperation findOperation( String name ) {
    for( AbstractGcOperation operation : operations ) {
      if( operation.getName().equals( name ) ) {
        return operation;
      }
    }
    throw new IllegalArgumentException( "Unknown canvas operation '" + name + "'." );
  }

  /**
   * One operation of the plain form: the converted JavaScript values, numbers as Integer or Double.
   */
  private static class ListPrimitiveList implements PrimitiveList {

    private final List<?> values;

    ListPrimitiveList( List<?> values ) {
      this.values = values;
    }

    @Override
    public Object get( int index ) {
      return values.get( index );
    }

    @Override
    public PrimitiveList getAsList( int index ) {
      // A nested list is wrapped, not copied.
      return new ListPrimitiveList( ( List<?> )values.get( index ) );
    }

    @Override
    public double getAsDouble( int index ) {
      // Numbers may arrive as Integer or Double, so they are read through Number.
      return ( ( Number )values.get( index ) ).doubleValue();
    }

    @Override
    public float getAsFloat( int index ) {
      return ( ( Number )values.get( index ) ).floatValue();
    }

    @Override
    public boolean getAsBoolean( int index ) {
      return ( Boolean )values.get( index );
    }

    @Override
    public String getAsString( int index ) {
      return ( String )values.get( index );
    }

    @Override
    public int getAsInteger( int index ) {
      return ( ( Number )values.get( index ) ).intValue();
    }

    @Override
    public List<?> toList() {
      // A copy, so changes made to it do not reach the operation's values.
      return new ArrayList<Object>( values );
    }

    @Override
    public int size() {
      return values.size();
    }
  }
}
