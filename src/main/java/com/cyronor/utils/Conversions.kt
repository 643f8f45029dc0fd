/*
 * Converts org.json objects and arrays into React Native bridge maps and arrays, recursing into
 * nested objects and arrays so a whole tree can be handed to JavaScript. Each value is matched by
 * its runtime type. JSONObject.NULL becomes a bridge null, and anything that matches no branch,
 * such as a Long, is written as its string form.
 */
package com.cyronor.utils

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

class Conversions {

  companion object {
    val gson = Gson()

    fun convertJsonToMap(jsonObject: JSONObject): WritableMap {
      val map: WritableMap = WritableNativeMap()
      val iterator = jsonObject.keys()
      while (iterator.hasNext()) {
        val key = iterator.next()
        val value = jsonObject[key]
        // Branch order matters: nested containers come first, and Int is tested before Double, so
        // 3 is written as an int and 3.5 as a double.
        if (value is JSONObject) {
          map.putMap(key, convertJsonToMap(value))
        } else if (value is JSONArray) {
          map.putArray(key, convertJsonToArray(value))
          // An "option_values" array is also copied under "options". It is built by a second
          // conversion, so each key gets its own array instance.
          if ("option_values" == key) {
            map.putArray("options", convertJsonToArray(value))
          }
        } else if (value is Boolean) {
          map.putBoolean(key, value)
        } else if (value is Int) {
          map.putInt(key, value)
        } else if (value is Double) {
          map.putDouble(key, value)
        } else if (value is String) {
          map.putString(key, value)
        } else if (value == JSONObject.NULL) {
          map.putNull(key)
        } else {
          map.putString(key, value.toString())
        }
      }
      return map
    }

    fun convertJsonToArray(jsonArray: JSONArray): WritableArray {
      val array: WritableArray = WritableNativeArray()
      // The loop walks indices in order, so the output keeps the JSON element order, and an empty
      // JSONArray yields an empty bridge array.
      for (i in 0 until jsonArray.length()) {
        val value = jsonArray[i]
        if (value is JSONObject) {
          array.pushMap(convertJsonToMap(value))
        } else if (value is JSONArray) {
          array.pushArray(convertJsonToArray(value))
        } else if (value is Boolean) {
          array.pushBoolean(value)
        } else if (value is Int) {
          array.pushInt(value)
        } else if (value is Double) {
          array.pushDouble(value)
        } else if (value is String) {
          array.pushString(value)
        } else if (value == JSONObject.NULL) {
          array.pushNull()
        } else {
          array.pushString(value.toString())
        }
      }
      return array
    }
  }
}
