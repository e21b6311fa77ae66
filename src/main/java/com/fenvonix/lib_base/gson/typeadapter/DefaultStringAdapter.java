/*
 * Converts Gson string values, turning the literal text "null" into an empty string and otherwise
 * returning the element's text, and writes strings back as plain JSON primitives.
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

public class DefaultStringAdapter implements JsonSerializer<String>, JsonDeserializer<String> {

  @Override
  public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    try {
      // A JSON string "null" becomes "". An object or array throws here; the exception is
      // swallowed and the same call throws again below.
      if (json.getAsString().equals("null")) {
        return "";
      }
    } catch (Exception ignore) {
    }
    try {
      // Numbers and booleans come back as their text, so 12 reads as "12".
      return json.getAsString();
    } catch (NumberFormatException e) {
      throw new JsonSyntaxException(e);
    }
  }

  @Override
  public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src);
  }
}
