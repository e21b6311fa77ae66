/*
 * Supplies Float values to DefaultNumberAdapter: 0.0f for the empty cases, otherwise the element
 * read as a float.
 */
package com.fenvonix.lib_base.gson.typeadapter;

import com.google.gson.JsonElement;

public class DefaultFloatAdapter extends DefaultNumberAdapter<Float> {

  @Override
  public Float zero() {
    return 0f;
  }

  @Override
  public Float read(JsonElement json) {
    return json.getAsFloat();
  }
}
