package vc.xandroid.core.utils

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

/**
 * Wraps a JSON array: JsonObj { } runs for each object element (index tells which one),
 * jsonString { } for each element as text.
 */
open class JsonArrayWrapper(@PublishedApi internal val jsonArray: JSONArray) : JsonWrapper(jsonArray) {

    /** Position of the element being visited. */
    var index = 0

    fun size(): Int = jsonArray.size

    @PublishedApi
    internal inline fun eachObj(block: JsonWrapper.() -> Unit) {
        // index is set before each block runs and keeps the last position afterwards; nested loops
        // over the same wrapper share it.
        for (i in 0 until jsonArray.size) {
            index = i
            val item = jsonArray[i]
            // Non-object elements are skipped but still counted, so index is the array position.
            if (item is JSONObject) block(JsonWrapper(item))
        }
    }

    inline fun jsonString(block: (String) -> Unit) {
        for (i in 0 until jsonArray.size) {
            index = i
            block(jsonArray.getString(i))
        }
    }
}
