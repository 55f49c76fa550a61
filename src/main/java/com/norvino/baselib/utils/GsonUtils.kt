/*
 * Shares one Gson instance. GsonToList returns null for null or empty input; otherwise it parses a
 * JSON array and converts each element with clazz, so the items get a concrete type despite
 * generic erasure. Input that is not an array throws.
 */
package com.norvino.baselib.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.lang.reflect.Type

object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    /**
     * json 数组转为列表
     */
    @JvmStatic
    fun <T> GsonToList(json: String?, clazz: Class<T>): List<T>? {
        if (json.isNullOrEmpty()) return null
        return JsonParser.parseString(json).asJsonArray.map { gson.fromJson(it, clazz) }
    }

    fun <T> asEntity(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    fun <T> asEntity(json: String?, type: Type): T? = gson.fromJson(json, type)
}
