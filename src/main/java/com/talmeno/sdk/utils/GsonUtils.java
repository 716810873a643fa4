package com.talmeno.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmeno.lelewl.utils.LogUtil;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final String TAG = "GsonUtils";
    private static Gson GSON = new Gson();

    /**
     * Json 转化 Object
     *
     * @param cls
     * @param jsonObject
     * @param <T>
     * @return
     */
    public static <T> T parse(Class<T> cls, String jsonObject) {
        LogUtil.log(TAG,jsonObject);
        return GSON.fromJson(jsonObject, cls);
    }

    /**
     * 解析报错，返回null
     * @param jsonObject
     * @param type
     * @param <T>
     * @return
     */
    public static <T> T parse(String jsonObject,Type type) {
        try {
            return GSON.fromJson(jsonObject, type);
        } catch (Exception gse) {
            return null;
        }
    }

    /**
     * object 转化成json
     *
     * @param object
     * @return
     */
    public static String toJsons(Object object) {
        return GSON.toJson(object);
    }


    /**
     * json 字符串转化成 JsonObject
     *
     * @param json
     * @return
     */
    public static JsonObject toJson(String json) {
        if (json != null) {
            return new JsonParser().parse(json).getAsJsonObject();
        } else {
            return null;
        }

    }
}
