/*
 * Wraps one shared Gson instance to parse a JSON array string into a list of a given class and to
 * serialize objects, printing stack traces instead of throwing.
 */
package com.belvivik.android.store.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GsonUtils {
    public static Gson gson;

    static {
        GsonUtils.gson = new Gson();
    }

    public static List parseList(String content, Class classes) {
        // Null or empty input returns null rather than an empty list.
        if (content == null || "".equals(content)) {
            return null;
        }
        try {
            // Malformed JSON, or JSON that is not an array, throws here and the outer catch turns
            // it into a null result.
            JsonArray asJsonArray = new JsonParser().parse(content).getAsJsonArray();
            if (asJsonArray == null) {
                return null;
            }
            List list = new ArrayList();
            Iterator it = asJsonArray.iterator();
            while (it.hasNext()) {
                // An element that fails to convert is logged and skipped, so the returned list can
                // be shorter than the array.
                try {
                    list.add(gson.fromJson((JsonElement) it.next(), classes));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object value) {
        if (value == null) {
            // Null input gives an empty string, while a serialization failure returns null.
            return "";
        }
        String json = null;
        try {
            json = gson.toJson(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
