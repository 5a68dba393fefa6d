/*
 * Reads chosen keys from org.json objects into string maps. parseString fetches one value as text,
 * and parseMap collects a list of keys from one object or from the first object of an array.
 * parseList does the same for every object in an array. Missing keys and parse errors never throw:
 * they yield empty strings or shorter results and are logged or printed.
 */
package com.dortanor.jianghu.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    private static final String TAG = "parser";
    public static final int NullParser = -1;
    public static final int ParserString = 0;
    public static final int ParserMap = 1;
    public static final int ParserList = 2;

    /**
     * Any value becomes text via String.valueOf: 12 gives "12", true gives "true" and JSON null
     * gives "null". A missing key gives "".
     */
    public static String parseString(String key, JSONObject jsonObject) {
        String result = "";
        try {
            if (jsonObject.has(key))
                result = String.valueOf(jsonObject.get(key));
            else {
                Log.e(TAG, "没有" + key + "这个键，无法解析");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static HashMap<String, String> parseMap(String[] keys, JSONArray array) {
        HashMap<String, String> map = new HashMap<>();
        // Without an object first in the array every key gets "", as a missing key does.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = array.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (keys != null && keys.length > 0)
            for (String key : keys) {
                map.put(key, parseString(key, jsonObject));
            }
        return map;
    }

    public static HashMap<String, String> parseMap(String[] keys, JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        // Null or empty keys give an empty map, and keys absent from the object map to "".
        if (keys != null && keys.length > 0)
            for (String key : keys) {
                map.put(key, parseString(key, jsonObject));
            }
        return map;
    }

    public static List<HashMap<String, String>> parseList(String[] keys, JSONArray array) {
        List<HashMap<String, String>> list = new ArrayList<>();
        try {
            // An element that is not an object ends the loop, keeping the maps already built.
            for (int i = 0; i < array.length(); i++) {
                list.add(parseMap(keys, array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
