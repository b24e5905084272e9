/*
 * Wraps a fastjson JSONObject or JSONArray and reads typed values from it, by String key from
 * objects or by Int index from arrays, falling back to caller defaults; any other wrapped type
 * makes the getters return defaults. Nested JsonObj and JsonArr descend only when the child has
 * the expected type. The status helpers compare the int under okKey with statusOK, and both
 * settings are vars in the companion, so changing them affects every wrapper.
 */
package vc.xandroid.core.utils

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

open class JsonWrapper(protected val data: Any) {

    /** data, for the defaults of the inline functions below. */
    @PublishedApi
    internal val wrappedData: Any
        get() = data

    /**
     * A key of the wrong type for the data throws ClassCastException. The text "null" counts as
     * absent: getString("n", "") on {"n":"null"} returns "".
     */
    fun getString(key: Any, default: String = "null", data: Any = this.data): String {
        return when (data) {
            is JSONObject -> {
                data.getString(key as String)
            }
            is JSONArray -> {
                data.getString(key as Int)
            }
            else -> {
                default
            }
        }.let {
            if (it == "null" || it == null) default else it
        }
    }

    /**
     * Delegates to the extension getIntValue, so a value that cannot be converted gives the
     * default rather than throwing.
     */
    fun getInt(key: Any, defaultValue: Int = 0, data: Any = this.data): Int {
        return when (data) {
            is JSONObject -> {
                data.getIntValue(key as String, defaultValue)
            }
            is JSONArray -> {
                data.getIntValue(key as Int, defaultValue)
            }
            else -> {
                defaultValue
            }
        }
    }

    fun getLong(key: Any, defaultValue: Long = 0, data: Any = this.data): Long {
        return when (data) {
            is JSONObject -> {
                // Only a null from fastjson falls back to the default; unlike getInt there is no
                // catch, so a failed conversion propagates.
                data.getLong(key as String) ?: defaultValue
            }
            is JSONArray -> {
                data.getLong(key as Int) ?: defaultValue
            }
            else -> {
                defaultValue
            }
        }
    }

    fun getFloat(key: Any, defaultValue: Float = 0F, data: Any = this.data): Float {
        return when (data) {
            is JSONObject -> {
                data.getFloat(key as String) ?: defaultValue
            }
            is JSONArray -> {
                data.getFloat(key as Int) ?: defaultValue
            }
            else -> {
                defaultValue
            }
        }
    }

    fun getDouble(key: Any, defaultValue: Double = 0.0, data: Any = this.data): Double {
        return when (data) {
            is JSONObject -> {
                data.getDouble(key as String) ?: defaultValue
            }
            is JSONArray -> {
                data.getDouble(key as Int) ?: defaultValue
            }
            else -> {
                defaultValue
            }
        }
    }

    /**
     * data defaults to the wrapped value but may be any object; nothing runs unless it is a
     * JSONObject whose key holds a JSONObject.
     */
    inline fun JsonObj(key: String, data: Any? = wrappedData, block: JsonWrapper.() -> Unit) {
        if (data !is JSONObject) return
        if (data.get(key) !is JSONObject) return
        return block(JsonWrapper(data.getJSONObject(key)))
    }

    /** Runs block on this object; on an array wrapper, on each of its object elements. */
    inline fun JsonObj(block: JsonWrapper.() -> Unit) {
        if (this is JsonArrayWrapper) eachObj(block) else block(this)
    }

    inline fun JsonArr(
        key: String,
        data: Any? = wrappedData, block: JsonArrayWrapper.() -> Unit
    ) {
        if (data !is JSONObject) return
        if (data.get(key) !is JSONArray) return
        return block(JsonArrayWrapper(data.getJSONArray(key)))
    }

    inline fun statusError(data: Any? = wrappedData, block: () -> Unit) {
        if (data is JSONObject) {
            // The one-argument fastjson getIntValue gives 0 for a missing key, so with statusOK at
            // 1 a response without a status counts as an error.
            val code = data.getIntValue(okKey)
            if (code != statusOK) {
                block()
            }
        }
    }

    inline fun statusOK(data: Any? = wrappedData, block: () -> Unit) {
        if (data is JSONObject) {
            val code = data.getIntValue(okKey)
            if (code == statusOK) {
                block()
            }
        }
    }

    /** onOk when the status is OK, onError otherwise. */
    inline fun isSuccess(onOk: () -> Unit, onError: () -> Unit) {
        // Data that is not a JSONObject leaves ok false, so onError runs.
        var ok = false
        statusOK { ok = true }
        if (ok) onOk() else onError()
    }

    operator fun set(key: String, value: Any) {
        // Only objects are written; on an array the call does nothing.
        if (data is JSONObject) {
            data[key] = value
        }
    }

    companion object {
        var okKey = "status"
        var statusOK = 1
    }
}
