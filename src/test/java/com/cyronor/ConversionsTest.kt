/*
 * Checks that Conversions.convertJsonToMap turns a JSON object into nested readable maps and
 * arrays: each value kind, JSON null, an empty object, and an option_values array that is also
 * read back under the key options.
 */
package com.cyronor

import com.cyronor.utils.Conversions
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversionsTest {
  @Test
  fun jsonBecomesNestedMapsAndArrays() {
    val map = Conversions.convertJsonToMap(JSONObject(
      """{"a": {"b": [1, 2.5, true, "s", [null], {"c": 12345678901}]}, "option_values": ["x"], "e": {}, "n": null}"""))
    val array = map.getMap("a")!!.getArray("b")!!
    assertEquals(1, array.getInt(0))
    assertEquals(2.5, array.getDouble(1), 0.0)
    assertEquals(true, array.getBoolean(2))
    assertEquals("s", array.getString(3))
    assertTrue(array.getArray(4)!!.isNull(0))
    // 12345678901 exceeds Int.MAX_VALUE (2147483647), and the test expects it read back as the
    // string "12345678901", not as a number.
    assertEquals("12345678901", array.getMap(5)!!.getString("c"))
    assertEquals("x", map.getArray("option_values")!!.getString(0))
    assertEquals("x", map.getArray("options")!!.getString(0))
    assertEquals(0, map.getMap("e")!!.toHashMap().size)
    assertTrue(map.isNull("n"))
  }
}
