/*
 * Converts between JSON text and either a Map of String to Object or a List of String with Gson.
 * It builds a fresh default Gson for each call.
 */
package com.tallatix.util;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public final class GsonUtil {
    /**
     * A TypeToken subclass is needed to keep the generic type, which erasure would otherwise hide
     * from Gson.
     */
    private static final Type sMapStringObject = new TypeToken<Map<String, Object>>(){}.getType();
    public static String asJsonText(Map objectToConvertToJson) {
        return new GsonBuilder().create().toJson(objectToConvertToJson);
    }
    public static Map<String, Object> asMapOfStringToObject(String jsonText) {
        // With Object values, Gson's default turns JSON numbers into Double and nested objects
        // into maps, so 3 comes back as 3.0.
        return new GsonBuilder().create().fromJson(jsonText, sMapStringObject);
    }
    private static final Type sListOfString = new TypeToken<List<String>>(){}.getType();
    public static String asJsonText(List<String> objectToConvertToJson) {
        return new GsonBuilder().create().toJson(objectToConvertToJson);
    }
    public static List<String> asListOfString(String jsonText) {
        return new GsonBuilder().create().fromJson(jsonText, sListOfString);
    }
    private GsonUtil() {

    }
}
