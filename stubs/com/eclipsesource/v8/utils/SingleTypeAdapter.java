// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8.utils;

/**
 * A TypeAdapter for the values of one type; the values of other types get the default conversion.
 */
public abstract class SingleTypeAdapter implements TypeAdapter {

  private final int typeToAdapt;

  public SingleTypeAdapter(int typeToAdapt) {
    this.typeToAdapt = typeToAdapt;
  }

  @Override
  public Object adapt(int type, Object value) {
    return type == typeToAdapt ? adapt(value) : DEFAULT;
  }

  public abstract Object adapt(Object value);
}
