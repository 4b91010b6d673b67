package com.jetbrains.bigdatatools.common.util

import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import kotlin.test.Test
import kotlin.test.assertEquals

class BdtJsonTest {
  data class ProxyModel(val host: String = "", val port: Int = 0, val tags: List<RfsTag> = emptyList())

  @Test
  fun connectionModelRoundTrip() {
    val model = ProxyModel("127.0.0.1", 3128, listOf(RfsTag("team", "data")))
    val json = BdtJson.toJson(model)
    assertEquals(model, BdtJson.fromJsonToClass(json, ProxyModel::class.java))
    assertEquals(model, BdtJson.fromJsonToClass(BdtJson.toJson(model, true, " "), ProxyModel::class.java))
    assertEquals(null, BdtJson.fromJsonToClassIfCan("{", ProxyModel::class.java))
  }
}
