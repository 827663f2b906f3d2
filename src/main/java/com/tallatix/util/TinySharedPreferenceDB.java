package com.tallatix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Small key-value store over the application's default SharedPreferences. Objects and lists of
 * objects are kept as JSON written by Gson.
 */
public class TinySharedPreferenceDB {

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    public TinySharedPreferenceDB(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns "" when nothing is stored under key.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    /**
     * An org.json value is stored as its own JSON text; any other object as Gson writes it.
     */
    public void putObject(String key, Object obj) {
        String json = (obj instanceof org.json.JSONObject || obj instanceof org.json.JSONArray)
                ? obj.toString() : mGson.toJson(obj);
        putString(key, json);
    }

    public void putListObject(String key, List<?> objects) {
        JsonArray array = new JsonArray();
        for (Object obj : objects) {
            array.add(mGson.toJsonTree(obj));
        }
        putString(key, array.toString());
    }

    /**
     * Each stored element is read back as an instance of mClass. Never null: nothing stored gives
     * an empty list.
     */
    public ArrayList<Object> getListObject(String key, Class<?> mClass) {
        ArrayList<Object> objects = new ArrayList<Object>();
        String json = getString(key);
        if (json.length() > 0) {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                objects.add(mGson.fromJson(element, mClass));
            }
        }
        return objects;
    }
}
