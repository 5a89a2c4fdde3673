// Stand-in for the maker's utility library (com.cmstopcloud.librarys): FastJsonTools turns JSON into
// entity beans and beans into JSON with fastjson.
package com.cmstopcloud.librarys.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class FastJsonTools {

    /** null for a null or empty string. */
    public static <T> T createJsonBean(String jsonString, Class<T> cls) {
        return JSON.parseObject(jsonString, cls);
    }

    /** Every object written out in full: no "$ref" to an object met before. */
    public static String createJsonString(Object object) {
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
    }
}
