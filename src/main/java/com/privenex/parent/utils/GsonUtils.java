/*
 * Converts JSON text to beans and lists through one shared Gson instance. It also loads the
 * country list from assets by reading the file whole into a UTF-8 string and then mapping it with
 * jsonToList.
 */
package com.privenex.parent.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.privenex.parent.bean.Zh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /** Maps a JSON array onto a new mutable list; null, empty or non-array text gives an empty list. */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        if (StringUtils.isEmpty(json)) {
            return list;
        }
        JsonElement root = new JsonParser().parse(json);
        // Only a top-level array yields rows: "[{},{}]" gives two elements, while an object such
        // as "{}" gives the empty list.
        if (root.isJsonArray()) {
            for (JsonElement e : root.getAsJsonArray()) {
                list.add(gson.fromJson(e, cls));
            }
        }
        return list;
    }

    /**
     * The country list (name, dialling code) of a language, read from assets/countries_<lang>.json;
     * an unknown language falls back to English.
     */
    public static List<Zh> readFromAssets(Context context, String lang) {
        String json;
        try {
            // For example, lang "de" opens countries_de.json; a missing asset throws IOException
            // and the English file is tried instead, and if that is also missing the result is an
            // empty list.
            json = readAsset(context, "countries_" + lang + ".json");
        } catch (IOException e) {
            try {
                json = readAsset(context, "countries_en.json");
            } catch (IOException e2) {
                return new ArrayList<Zh>();
            }
        }
        return jsonToList(json, Zh.class);
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across 4096-byte reads stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
