/*
 * Shares one property handler, built in the constructor, across all buttons of an operator. When a
 * button is created, registerDefaultListeners installs a composite checked-change listener that
 * turns each change into a "select" notification. It also files that listener in the listener
 * registry under the button's id. setChecked later takes the listener back from that registry
 * entry to reattach it, so registration has to come before any "checked" update. Reads of
 * "checked" and "text" come straight from the widget, and other names fall back to the view
 * properties.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.eclipsesource.tabris.android.AbstractViewOperator;
import com.eclipsesource.tabris.android.Font;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandler;
import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeCheckedChangedListener;

import static com.eclipsesource.tabris.android.internal.ProtocolConstants.EVENT_SELECT;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_CHECKED;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_FONT;
import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_TEXT;

/**
 * Base operator of the compound buttons: the view properties plus "text", "font" and "checked", and
 * the "select" event with the checked state.
 */
public abstract class CompoundButtonOperator<T extends CompoundButton> extends AbstractViewOperator<T> {

  private final CompoundButtonPropertyHandler<T> propertyHandler;

  public CompoundButtonOperator( Activity activity, TabrisContext tabrisContext ) {
    super( activity, tabrisContext );
    this.propertyHandler = new CompoundButtonPropertyHandler<>( activity, tabrisContext );
  }

  @Override
  public PropertyHandler<T> getPropertyHandler( @NonNull T compoundButton ) {
    return propertyHandler;
  }

  /**
   * The button holds one composite listener, registered under the id, so that setting "checked"
   * can detach and restore it.
   */
  @Override
  protected void registerDefaultListeners( String id, T compoundButton ) {
    // The inherited view listeners are registered before the checked-change listener is added.
    super.registerDefaultListeners( id, compoundButton );
    CompositeCheckedChangedListener compositeListener = new CompositeCheckedChangedListener();
    compositeListener.addListener( new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
        // The remote object is looked up on each change, so a button with no registry entry
        // changes state without notifying.
        RemoteObject remoteObject = getTabrisContext().getObjectRegistry().getRemoteObjectForObject( button );
        if( remoteObject != null ) {
          remoteObject.notify( EVENT_SELECT, PROP_CHECKED, isChecked );
        }
      }
    } );
    // This composite is the listener setChecked removes and later restores from the registry.
    compoundButton.setOnCheckedChangeListener( compositeListener );
    getTabrisContext().getListenerRegistry().registerListener( id, compositeListener );
  }

  static class CompoundButtonPropertyHandler<T extends CompoundButton> extends ViewPropertyHandler<T> {

    CompoundButtonPropertyHandler( Activity activity, TabrisContext tabrisContext ) {
      super( activity, tabrisContext );
    }

    @Override
    public void set( @NonNull T compoundButton, @NonNull Properties properties ) {
      // View properties are applied before the button's own, which then follow in the order text,
      // font, checked.
      super.set( compoundButton, properties );
      if( properties.hasProperty( PROP_TEXT ) ) {
        setText( compoundButton, properties.getString( PROP_TEXT ) );
      }
      // Unlike text and checked, font is tested by its value, so a font read as null changes
      // nothing.
      Font font = properties.getFont( PROP_FONT );
      if( font != null ) {
        setFont( compoundButton, font );
      }
      if( properties.hasProperty( PROP_CHECKED ) ) {
        setChecked( compoundButton, properties.getBooleanSafe( PROP_CHECKED ) );
      }
    }

    /**
     * The first family is looked up among the registered typefaces, else taken as Android's family
     * of that name; the size is in dp.
     */
    private void setFont( T compoundButton, Font font ) {
      // A null or empty family list gives a null family, which skips the registry, and
      // Typeface.create then yields the default family.
      String family = font.getFamilies() == null || font.getFamilies().isEmpty() ? null : font.getFamilies().get( 0 );
      Typeface typeface = family == null ? null : getTabrisContext().getWidgetToolkit().getTypefaceRegistry().get( family );
      if( typeface == null ) {
        typeface = Typeface.create( family, Typeface.NORMAL );
      }
      // The style flags combine bitwise: a bold italic font gives BOLD | ITALIC, which equals
      // BOLD_ITALIC.
      compoundButton.setTypeface( typeface, ( font.isBold() ? Typeface.BOLD : 0 ) | ( font.isItalic() ? Typeface.ITALIC : 0 ) );
      // A font without a size keeps the button's current text size.
      if( font.getSize() != null ) {
        compoundButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, font.getSize() );
      }
    }

    /**
     * A ToggleButton shows its on or off text in place of its text, so both are the given text.
     */
    private void setText( T compoundButton, String text ) {
      if( compoundButton instanceof ToggleButton ) {
        ( ( ToggleButton )compoundButton ).setTextOn( text );
        ( ( ToggleButton )compoundButton ).setTextOff( text );
      }
      compoundButton.setText( text );
    }

    /**
     * The state comes from the client, so the listener is detached while it is set and no "select"
     * is sent back.
     */
    private void setChecked( T compoundButton, boolean checked ) {
      compoundButton.setOnCheckedChangeListener( null );
      compoundButton.setChecked( checked );
      RemoteObject remoteObject = getTabrisContext().getObjectRegistry().getRemoteObjectForObject( compoundButton );
      // A button without a remote object gets a null id here, and that id is still passed to
      // findListener.
      String id = remoteObject == null ? null : remoteObject.getId();
      // The listener is restored from the registry rather than from a saved reference, so it is
      // the one filed under this button's id.
      compoundButton.setOnCheckedChangeListener( getTabrisContext().getListenerRegistry()
                                                   .findListener( id, CompositeCheckedChangedListener.class ) );
    }

    @Override
    public Object get( @NonNull T compoundButton, @NonNull String property ) {
      if( PROP_CHECKED.equals( property ) ) {
        return compoundButton.isChecked();
      }
      if( PROP_TEXT.equals( property ) ) {
        // Text is returned as a plain String, so any styling spans are dropped.
        return compoundButton.getText().toString();
      }
      // Every other property name is answered by the view property handler.
      return super.get( compoundButton, property );
    }
  }
}
