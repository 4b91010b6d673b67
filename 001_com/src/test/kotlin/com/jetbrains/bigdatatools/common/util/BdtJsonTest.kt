/*
 * Checks that BdtJson writes a ProxySettings value and parses it back equal, both compact and
 * pretty-printed, and inside a JSON array. It also checks that the "IfCan" parse gives null for
 * truncated input instead of throwing.
 */
package com.jetbrains.bigdatatools.common.util

import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class BdtJsonTest {
  @Test
  fun `connection model round trip`() {
    val model = ProxySettings(ProxyType.SOCKS, "127.0.0.1", 1080, ignoreHost = "localhost")
    assertEquals(model, BdtJson.fromJsonToClass(BdtJson.toJson(model), ProxySettings::class.java))
    assertEquals(model, BdtJson.fromJsonToClass(BdtJson.toJson(model, true, " "), ProxySettings::class.java))
    assertEquals(listOf(model), BdtJson.fromJsonArray("[${BdtJson.toJson(model)}]", ProxySettings::class.java))
    assertNull(BdtJson.fromJsonToClassIfCan("{", ProxySettings::class.java))
  }
}
