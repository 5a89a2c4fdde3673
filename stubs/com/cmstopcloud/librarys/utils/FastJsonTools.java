// Stand-in for the maker's utility library (com.cmstopcloud.librarys): FastJsonTools turns JSON into
// entity beans and beans into JSON with fastjson.
package com.cmstopcloud.librarys.utils;

import com.alibaba.fastjson.JSON;

public class FastJsonTools {

    /** null for a null or empty string. */
    public static <T> T createJsonBean(String jsonString, Class<T> cls) {
        return JSON.parseObject(jsonString, cls);
    }

    public static String createJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
