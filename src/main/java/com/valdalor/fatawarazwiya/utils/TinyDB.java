/*
 * Stores lists of the app's item types as JSON strings in the default SharedPreferences and reads
 * them back. The typed put and get methods only forward to putList and getList. These serialize
 * with Gson and rebuild an ArrayList of the given item class.
 */
package com.valdalor.fatawarazwiya.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdalor.fatawarazwiya.beans.FatwaDTO;
import com.valdalor.fatawarazwiya.beans.GSMoreApp;

import java.util.ArrayList;

/** Lists kept as JSON in the app's SharedPreferences; a key never stored reads back as an empty list. */
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putFatwaListObject(String key, ArrayList<FatwaDTO> list) {
        putList(key, list);
    }

    public ArrayList<FatwaDTO> getFatwaListObject(String key, Class<FatwaDTO> itemClass) {
        return getList(key, itemClass);
    }

    public void putMoreAppsListObject(String key, ArrayList<GSMoreApp> list) {
        putList(key, list);
    }

    public ArrayList<GSMoreApp> getMoreAppsListObject(String key, Class<GSMoreApp> itemClass) {
        return getList(key, itemClass);
    }

    private void putList(String key, ArrayList<?> list) {
        // apply writes asynchronously, and each put replaces the whole list stored under the key.
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }

    private <T> ArrayList<T> getList(String key, Class<T> itemClass) {
        String json = preferences.getString(key, null);
        // A key that was never stored reads as a new empty list, never null.
        if (json == null) return new ArrayList<>();
        // The parameterized type carries the item class, so Gson builds FatwaDTO or GSMoreApp
        // objects rather than generic maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, itemClass).getType());
    }
}
