/*
 * Wraps the application's default SharedPreferences in one shared instance. Its typed getters fall
 * back to "", false or 0 when a key is missing. Objects, lists and maps are stored as Gson JSON
 * strings and parsed back using a class the caller passes in. The saveX and cleanValue methods
 * write with commit, and the putX methods write with apply.
 */
package com.brilalin.review.appframe.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brilalin.review.appframe.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceUtil {
    private SharedPreferences preferences;
    private static PreferenceUtil instance;

    private PreferenceUtil() {
        preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    /**
     * Built on the first call and reused afterwards; that first call reads
     * BaseApplication.getInstance(), so it must come after that instance exists.
     */
    public static PreferenceUtil getInstance() {
        if (instance == null) {
            instance = new PreferenceUtil();
        }
        return instance;
    }
    public String getValue(String key) {
        // A missing key gives "" instead of null, so callers cannot tell an absent key from one
        // that was saved empty or cleared with cleanValue.
        String value = preferences.getString(key, null);
        return value == null ? "" : value;
    }
    public Boolean getBooleanValue(String key) {

        return preferences.getBoolean(key, false);
    }
    //保存boolean值保存在手机里面
    public void saveBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes to disk before returning, and its success flag is ignored; the putX
        // methods below use apply, which updates memory at once and writes later.
        editor.commit();
    }


    //保存String值保存在手机里面
    public void saveValue(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * 保存数据信息到持久化层
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putObject(String key,Object object) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, new Gson().toJson(object));
        editor.apply();
    }

    public void putFloat(String key, Float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void putLong(String key, Long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 从持久化文件中读取string数据信息
     */
    public String getString(String key) {
        String value = preferences.getString(key, null);
        return value == null ? "" : value;
    }

    public Float getFloat(String key) {

        return preferences.getFloat(key, 0);
    }
    public Long getLong(String key) {

        return preferences.getLong(key, 0);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * Returns Object, so callers must cast; a missing key hands null to JsonUtil.getObject, and
     * malformed JSON is caught there, so both cases give null.
     */
    public <T> Object getObjectValue(String key,Class<T> clazz) {
        String jsonString = preferences.getString(key, null);
        return JsonUtil.getObject(jsonString, clazz);
    }

    public void cleanValue(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores "" instead of removing the key, so getString then returns "", getListData returns
        // null and getHashMapData returns an empty map.
        editor.putString(key, "");
        editor.commit();
    }

    public <T> void putListData(String key, List<T> list) {
        // A null or empty list is ignored and leaves the earlier value under the key in place, so
        // it cannot be used to clear the key.
        if (list == null || list.size() <= 0) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, new Gson().toJson(list));
        editor.apply();
    }

    public <T> List<T> getListData(String key, Class<T> clazz) {
        Gson gson = new Gson();
        List<T> resultList;
        String text = preferences.getString(key, null);
        // Missing or empty text, as left by cleanValue, gives null rather than an empty list.
        if(TextUtils.isEmpty(text)){
            return null;
        }
        // T is erased at runtime, so the element class is passed in for Gson to build.
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        resultList = gson.fromJson(text, type);
        return resultList;
    }

    public <K, V> void putHashMapData(String key, Map<K, V> datas) {
        if(datas==null||datas.size()<=0){
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();

        Gson gson = new Gson();
        String text = gson.toJson(datas);
        editor.putString(key, text);
        editor.apply();
    }

    public <V> HashMap<String, V> getHashMapData(String key, Class<V> clazz) {
        HashMap<String, V> datas = new HashMap<String, V>();
        String text = preferences.getString(key, "");
        // 未保存过数据时返回空表
        if (TextUtils.isEmpty(text)) {
            return datas;
        }
        JsonParser parser = new JsonParser();
        // The stored text must be a JSON object; its keys come back as Strings whatever K was when
        // the map was saved.
        JsonObject jsonObject = parser.parse(text).getAsJsonObject();
        Gson gson = new Gson();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            // Each value is cast to JsonObject, so only maps whose values serialize to JSON
            // objects can be read back; a primitive or array value throws ClassCastException.
            V v = gson.fromJson((JsonObject) entry.getValue(),clazz);
            datas.put(entry.getKey(), v);
        }
        return datas;
    }

}
