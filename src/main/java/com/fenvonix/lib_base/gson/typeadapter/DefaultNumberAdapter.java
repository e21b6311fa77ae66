/*
 * Base for the number adapters: deserialize turns the empty cases into the subclass's zero() and
 * hands every other element to its read(), while serialize writes the number back as a plain JSON
 * number.
 */
package com.fenvonix.lib_base.gson.typeadapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Numbers that the server may send as "" or "null" read as zero, e.g. {"a":""} gives 0.
 */
public abstract class DefaultNumberAdapter<T extends Number> implements JsonSerializer<T>, JsonDeserializer<T> {

  public abstract T zero();

  public abstract T read(JsonElement json);

  @Override
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    // getAsString throws on objects and similar elements; that is swallowed here, so read still
    // gets the element and raises its own error.
    try {
      if (json.isJsonNull() || json.getAsString().equals("") || json.getAsString().equals("null")) {
        return zero();
      }
    } catch (Exception ignore) {
    }
    try {
      return read(json);
    } catch (NumberFormatException e) {
      throw new JsonSyntaxException(e);
    }
  }

  @Override
  public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src);
  }
}
