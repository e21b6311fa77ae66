/*
 * Supplies Double values to DefaultNumberAdapter: 0.0 for the empty cases, otherwise the element
 * read as a double.
 */
package com.fenvonix.lib_base.gson.typeadapter;

import com.google.gson.JsonElement;

public class DefaultDoubleAdapter extends DefaultNumberAdapter<Double> {

  @Override
  public Double zero() {
    return 0d;
  }

  @Override
  public Double read(JsonElement json) {
    return json.getAsDouble();
  }
}
