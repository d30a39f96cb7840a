/*
 * Converts org.json trees into plain Java collections: toMap walks an object's keys and hands each
 * value to toJava, which recurses into toMap for nested objects and toList for arrays and maps
 * JSONObject.NULL to null, so {"a":[1,{"b":null}]} becomes {a=[1, {b=null}]}. Other values pass
 * through unchanged, and key order is not kept because the result is a HashMap.
 */
package cn.brivovia.game9.lib.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * JSON 转 Java 集合：对象转 HashMap，数组转 ArrayList，逐层转换。
 */
public class JsonMapUtil {

    public static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.opt(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.opt(i)));
        }
        return list;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
