/*
 * Wraps one shared Gson that writes nulls, pretty-prints, and uses default adapters for boxed
 * numbers and strings. It turns JSON strings, asset files and arrays into objects, and objects
 * back into JSON. Every helper except toJsonSkip goes through getInstance, which builds that Gson
 * on first use. toJsonSkip builds a plain Gson on each call so it can drop fields by name.
 */
package com.fenvonix.lib_base.gson;

import android.app.Activity;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenvonix.lib_base.gson.typeadapter.DefaultDoubleAdapter;
import com.fenvonix.lib_base.gson.typeadapter.DefaultFloatAdapter;
import com.fenvonix.lib_base.gson.typeadapter.DefaultIntegerAdapter;
import com.fenvonix.lib_base.gson.typeadapter.DefaultLongAdapter;
import com.fenvonix.lib_base.gson.typeadapter.DefaultStringAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Gson 是 Google 推出的一套高效稳定的 JSON 序列化和反序列化库
 * GsonHelper  提供JSON和普通类型的序列化和反序列化功能
 */
public class GsonHelper {

  /**
   * Null until the first getInstance call.
   */
  private static Gson instance;

  private GsonHelper() {}

  /**
   * The adapters are registered for the boxed classes Double, Float, Integer, Long and String, so
   * values of those types are read and written through them.
   */
  private static Gson buildGson() {
    return new GsonBuilder()
        .serializeNulls()
        .setPrettyPrinting()
        .registerTypeAdapter(Double.class, new DefaultDoubleAdapter())
        .registerTypeAdapter(Float.class, new DefaultFloatAdapter())
        .registerTypeAdapter(Integer.class, new DefaultIntegerAdapter())
        .registerTypeAdapter(Long.class, new DefaultLongAdapter())
        .registerTypeAdapter(String.class, new DefaultStringAdapter())
        .create();
  }

  /**
   * Lines are joined with no separator, so an asset with the lines a and b reads as ab. An
   * IOException, such as a missing asset, gives null. A Gson parse error is not an IOException, so
   * it propagates to the caller.
   */
  public static <T> T getFileData(Activity act, String filename, Class<T> clazz) {
    try {
      InputStreamReader inputReader = new InputStreamReader(act.getAssets().open(filename));
      BufferedReader bufReader = new BufferedReader(inputReader);
      String line = "";
      String result = "";
      while ((line = bufReader.readLine()) != null) {
        result += line;
      }
      if (clazz == String.class) {
        return (T) result;
      }
      return GsonHelper.getInstance().fromJson(result, clazz);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 获得 Gson 单例对象
   */
  public static Gson getInstance() {
    // Creates the Gson on the first call; later calls return the same object.
    if (null == instance) {
      instance = buildGson();
    }
    return instance;
  }

  /**
   * json 转实体对象，或者普通类型
   *
   * @param json  json 字符串
   * @param clazz 对象类型
   */
  public static <T> T parse(String json, Class<T> clazz) {
    // Null or empty input returns null before Gson is touched.
    if (json == null || "".equals(json)) {
      return null;
    }
    try {
      if (clazz == String.class) {
        // For String the raw text comes back unparsed, so a quoted JSON string keeps its quotes.
        return (T) json;
      } else {
        return GsonHelper.getInstance().fromJson(json, clazz);
      }
    } catch (Exception e) {
      // Any parse failure also gives null, so a caller cannot tell bad JSON from empty input.
      return null;
    }
  }

  /**
   * 解析json数组并反序列化为对象集合
   *
   * @param json  json 字符串
   * @param clazz json 数组中每个 json 对象类型
   */
  public static <T> ArrayList<T> parseArray(String json, Class<T> clazz) {
    ArrayList<T> list = new ArrayList<T>();
    JsonParser parser = new JsonParser();
    // Input that is not a JSON array makes getAsJsonArray throw, and this method catches nothing.
    JsonArray array = parser.parse(json).getAsJsonArray();
    for (JsonElement elem : array) {
      list.add(GsonHelper.getInstance().fromJson(elem, clazz));
    }
    return list;
  }

  public static String toJson(Object obj) {
    return GsonHelper.getInstance().toJson(obj);
  }

  /**
   * Built fresh on each call without serializeNulls, pretty printing or the default adapters, so
   * null fields are left out and the output is compact. A field is skipped when its name is in
   * skips, at any nesting level. A null skips array excludes nothing.
   */
  public static String toJsonSkip(Object obj, final String[] skips) {
    Gson gson =
        new GsonBuilder()
            .setExclusionStrategies(
                new ExclusionStrategy() {
                  @Override
                  public boolean shouldSkipField(FieldAttributes f) {
                    if (skips == null) {
                      return false;
                    }
                    for (int i = 0; i < skips.length; i++) {
                      if (skips[i].equals(f.getName())) {
                        return true;
                      }
                    }
                    return false;
                  }

                  @Override
                  public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                  }
                })
            .create();
    return gson.toJson(obj);
  }
}
