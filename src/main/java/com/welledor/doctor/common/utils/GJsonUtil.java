/*
 * Wraps Gson to turn objects into JSON and JSON back into lists, beans, maps or a single top-level
 * value. One shared Gson created in the static block serves most methods. objectToJsonByStrategy
 * instead builds a new Gson on each call that skips fields whose names start with an underscore.
 * Several methods return null on null or empty input, and only jsonToBean swallows parse
 * exceptions.
 */
package com.welledor.doctor.common.utils;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Needed for the raw List that jsonToList returns.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class GJsonUtil {

    private static Gson gson;

    // Package-visible and used by objectToJsonByStrategy.
    static ExclusionStrategy myStrategy;
    
    static {
        // gson is always null when the class first loads, so the shared instance is always created
        // here.
        if (gson == null) {
            gson = new Gson();
        }
        // 设置过滤规则 这里我们设置不匹配以下划线”_“开头的字段
        myStrategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes attributes) {
                // A field named "_id" is skipped and "id" is kept; shouldSkipClass returns false,
                // so no whole class is excluded.
                if (attributes.getName().startsWith("_")) {
                    return true;
                }
                return false;
            }
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
    }

    /**
     * bean, Array, List, Map ==> "json"
     */
    public static String objectToJson(Object object) {
        String gsonString = null;
        // A null object yields null instead of the text "null".
        if (gson != null && object != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }
    
    public static String objectToJsonByStrategy(Object object) {
        // 调用GsonBuilder的 setExclusionStrategies()方法设置排除策略,调用create()方法,创建Gson
        Gson gson = new GsonBuilder().setExclusionStrategies(myStrategy).create();
        return gson.toJson(object);
    }
    
    

    /**
     * "json" ==> List<T>
     * @param gsonString
     * @return
     */
    public static List<?> jsonToList(String gsonString) {
        List<?> list = null;
        if (gson != null) {
            // The wildcard element type makes Gson parse elements generically: objects become maps
            // and numbers become Double.
            list = gson.fromJson(gsonString, new TypeToken<List<?>>(){}.getType());
        }
        return list;
    }

    /**
     * "json" ==> List<T>
     * @param gsonString
     * @param type
     * @example {List<Text>} =>new TypeToken<List<Text>>() {}.getType();
     * @return
     */
    public static List jsonToList(String gsonString, Type type) {
        List list = null;
        // An empty string returns null instead of being parsed; malformed JSON still throws.
        if (gson != null && !TextUtils.isEmpty(gsonString)) {
            list =  gson.fromJson(gsonString, type);
        }
        return list;
    }

    /**
     * "json" ==> Object
     * @param gsonString
     * @param cls
     * @return
     */
    public static <T> T jsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        try {
            if (gson != null && !TextUtils.isEmpty(gsonString)) {
                t = gson.fromJson(gsonString, cls);
            }
        } catch (Exception e) {}
        return t;
    }

    /**
     * "json" ==> Object 
     * @param jsonMain jsonString
     * @param key xxx 对应的key
     * @return
     */
    public static Object getJsonValue(String jsonMain,String key) {
        Map<?, ?> map = jsonToMap(jsonMain);
        // Only top-level keys are looked up; a null or empty map yields null, and malformed JSON
        // throws from jsonToMap.
        if (map != null && map.size() > 0) {
            return map.get(key);
        }else{
            return null;
        }
    }

    /**
     * "json" ==> Map<K, V>
     * @param gsonString
     * @return
     */
    private static Map<?, ?> jsonToMap(String gsonString) {
        Map<?, ?> map = null;
        if (gson != null) {
            // Keys and values are parsed generically, so nested objects come back as maps and
            // nested arrays as lists.
            map = gson.fromJson(gsonString, new TypeToken<Map<?, ?>>(){}.getType());
        }
        return map;
    }

}
