/*
 * Supplies Long values to DefaultNumberAdapter: 0 for the empty cases, otherwise the element read
 * as a long.
 */
package com.fenvonix.lib_base.gson.typeadapter;

import com.google.gson.JsonElement;

public class DefaultLongAdapter extends DefaultNumberAdapter<Long> {

  @Override
  public Long zero() {
    return 0L;
  }

  @Override
  public Long read(JsonElement json) {
    return json.getAsLong();
  }
}
