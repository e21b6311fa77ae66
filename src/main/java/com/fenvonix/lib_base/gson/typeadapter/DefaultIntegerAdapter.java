/*
 * Supplies Integer values to DefaultNumberAdapter; quoted text must parse as an int, or parsing
 * fails.
 */
package com.fenvonix.lib_base.gson.typeadapter;

import com.google.gson.JsonElement;

public class DefaultIntegerAdapter extends DefaultNumberAdapter<Integer> {

  @Override
  public Integer zero() {
    return 0;
  }

  @Override
  public Integer read(JsonElement json) {
    return json.getAsInt();
  }
}
