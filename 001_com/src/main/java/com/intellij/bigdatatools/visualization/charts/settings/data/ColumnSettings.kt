/*
 * Pairs a column identifier with a modifier and converts the pair to and from a JSON object. The
 * object holds column and index properties plus an optional modifier property.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId

class ColumnSettings(var columnId: ColumnId, var modifier: ColumnModifier = ColumnModifier.None) {

  /**
   * column and index must be present; modifier is read by enum constant name, so an unrecognized
   * name makes valueOf throw.
   */
  constructor(json: JsonObject) : this(
    columnId = ColumnId(
      name = json["column"].asString,
      index = json["index"].asInt
    ),
    modifier = if (json.has("modifier")) ColumnModifier.valueOf(json["modifier"].asString) else ColumnModifier.None
  )

  fun toJson(): JsonObject {
    return JsonObject().apply {
      addProperty("column", columnId.name)
      addProperty("index", columnId.index)
      // None is left out of the JSON, and the has check in the JSON constructor restores it as
      // None when read back.
      if (modifier != ColumnModifier.None) {
        addProperty("modifier", modifier.name)
      }
    }
  }

  override fun equals(other: Any?): Boolean = other is ColumnSettings &&
                                              other.columnId == columnId &&
                                              other.modifier == modifier
}
