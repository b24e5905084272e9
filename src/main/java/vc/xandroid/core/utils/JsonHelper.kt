/*
 * Entry points that wrap a fastjson JSONObject or JSONArray and run a block with the wrapper as
 * receiver, plus int getters that return a default instead of failing.
 */
package vc.xandroid.core.utils

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.util.TypeUtils

inline fun JsonObj(jsonObject: JSONObject, block: JsonWrapper.() -> Unit) {
    return block(JsonWrapper(jsonObject))
}

/** Runs block on the object wrapped; nothing when it is null. */
@JvmName("JsonObjOf")
inline fun JSONObject?.JsonObj(block: JsonWrapper.() -> Unit) {
    if (this != null) block(JsonWrapper(this))
}

/** Runs block on the object under key, when there is one. */
inline fun JSONObject?.JsonObj(key: String, block: JsonWrapper.() -> Unit) {
    // The member JsonObj runs block only when the value under key is itself a JSONObject.
    if (this != null) JsonWrapper(this).JsonObj(key, this, block)
}

inline fun JsonArr(jsonArray: JSONArray, block: JsonArrayWrapper.() -> Unit) {
    return block(JsonArrayWrapper(jsonArray))
}

fun JSONObject.getIntValue(key: String, defaultValue: Int): Int {
    return getIntValueDefault(this, key, defaultValue)
}

fun JSONArray.getIntValue(key: Int, defaultValue: Int): Int {
    return getIntValueDefault(this, key, defaultValue)
}

/**
 * A missing key, a null value or an out-of-range index gives the default; otherwise castToInt
 * converts the value, so {"a":"12"} yields 12, while {"a":"x"} throws and yields the default.
 */
private fun getIntValueDefault(data: Any, key: Any?, defaultValue: Int): Int {
    val v = when (data) {
        is JSONObject -> {
            (data as Map<*, *>)[key] ?: return defaultValue
        }
        is JSONArray -> {
            data.getOrNull(key as Int) ?: return defaultValue
        }
        else -> {
            return defaultValue
        }
    }

    return try {
        TypeUtils.castToInt(v) ?: defaultValue
    } catch (e: Exception) {
        defaultValue
    }
}
