/*
 * Value object for a font: a list of family names, a size and free-form weight and style strings,
 * all nullable. equals and hashCode compare all four fields null-safely, so fonts with equal
 * fields act as equal map keys, and isBold and isItalic test weight and style for exactly "bold"
 * and "italic".
 */
package com.eclipsesource.tabris.android;

import java.util.List;

public class Font {

  private List<String> families;
  private Integer size;
  private String weight;
  private String style;

  public Font() {
  }

  public List<String> getFamilies() {
    return families;
  }

  public void setFamilies( List<String> value ) {
    families = value;
  }

  public Integer getSize() {
    return size;
  }

  public void setSize( Integer value ) {
    this.size = value;
  }

  public void setWeight( String value ) {
    weight = value;
  }

  public String getWeight() {
    return weight;
  }

  public void setStyle( String value ) {
    style = value;
  }

  public String getStyle() {
    return style;
  }

  /**
   * The getClass check means a subclass instance never equals a plain Font. Families compare as
   * lists, so their order matters.
   */
  @Override
  public boolean equals( Object object ) {
    boolean result = true;
    if( this == object ) {
      result = true;
    } else if( object == null || getClass() != object.getClass() ) {
      result = false;
    } else {
      Font font = ( Font )object;
      if( families != null ? !families.equals( font.families ) : font.families != null ) {
        result = false;
      } else if( size != null ? !size.equals( font.size ) : font.size != null ) {
        result = false;
      } else if( style != null ? !style.equals( font.style ) : font.style != null ) {
        result = false;
      } else if( weight != null ? !weight.equals( font.weight ) : font.weight != null ) {
        result = false;
      }
    }
    return result;
  }

  /**
   * Folds fields with multiplier 31 in the order families, size, weight, style; null fields add 0,
   * so a Font with no fields set hashes to 0.
   */
  @Override
  public int hashCode() {
    int result = families != null ? families.hashCode() : 0;
    result = 31 * result + ( size != null ? size.hashCode() : 0 );
    result = 31 * result + ( weight != null ? weight.hashCode() : 0 );
    result = 31 * result + ( style != null ? style.hashCode() : 0 );
    return result;
  }

  @Override
  public String toString() {
    return "Font{"
           + "family=" + families
           + ", size=" + size
           + ", weight='" + weight + '\''
           + ", style='" + style + '\''
           + '}';
  }

  /**
   * Case-sensitive: a weight of "Bold" or "700" gives false.
   */
  public boolean isBold() {
    return weight != null && weight.equals( "bold" );
  }

  public boolean isItalic() {
    return style != null && style.equals( "italic" );
  }
}
