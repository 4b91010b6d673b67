/*
 * Converts between a chart "graph" JSON object and the program's ChartSettings, in both
 * directions. The graph object holds "keys", "values" and "groups" column arrays, a "mode" chart
 * name, and options for each chart under "setting". getZeppelinChartSettings finds that object
 * inside a results payload, fromJson reads it into a ChartSettings with one series, and toJson
 * writes a single-series ChartSettings back into a given object in place. Each column travels as
 * an object with "name", "index" and an optional "aggr" string, and the two getColumnModifier
 * overloads translate between that string and ColumnModifier.
 */
package com.intellij.bigdatatools.visualization.charts.settings.adapters

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.series.AreaSeries
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.AreaSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.BubbleSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.PieSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ScatterSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.AreaSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.BarSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.LineSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.PieSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.ScatterSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.SeriesType
import com.intellij.bigdatatools.visualization.charts.utils.asJsonObjectOrNull
import com.intellij.bigdatatools.visualization.charts.utils.getAsJsonArrayOrNull
import com.intellij.bigdatatools.visualization.charts.utils.getAsJsonObjectOrNull
import com.intellij.bigdatatools.visualization.charts.utils.getAsStringOrNull
import com.intellij.bigdatatools.visualization.charts.utils.getOrCreateJsonObject
import com.intellij.bigdatatools.visualization.charts.utils.optBoolean
import com.intellij.bigdatatools.visualization.charts.utils.optSetProperty
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId

object ChartSettingsZeppelinAdapter {
  /**
   * Mode names that fromJson may pick up from a "table" graph's "setting" keys; nothing else here
   * reads this list.
   */
  private val supportedChartTypes = listOf("multiBarChart", "lineChart", "pieChart", "stackedAreaChart", "scatterChart")

  /**
   * Returns the mode string that fromJson accepts for each of the five known series types, and
   * null for any other type, so callers must handle series kinds that have no graph equivalent.
   */
  fun seriesTypeToZeppelinName(seriesType: SeriesType) = when (seriesType) {
    LineSeriesType.instance -> "lineChart"
    BarSeriesType.instance -> "multiBarChart"
    ScatterSeriesType.instance -> "scatterChart"
    AreaSeriesType.instance -> "stackedAreaChart"
    PieSeriesType.instance -> "pieChart"
    else -> null
  }

  /**
   * Accepts either the graph object itself or a wrapper that holds it under "graph", and returns
   * null when neither shape is present.
   */
  private fun suitableChartSettingsOrNull(jsonObject: JsonObject?): JsonObject? {
    if (jsonObject == null)
      return null

    // The object itself already holds the chart settings
    if (jsonObject.has("keys") && jsonObject.has("values") && jsonObject.has("mode"))
      return jsonObject
    return jsonObject.getAsJsonObjectOrNull("graph")
  }

  /**
   * Looks for graph settings at the start of a results payload and returns null on any miss rather
   * than throwing.
   */
  fun getZeppelinChartSettings(resultsObject: JsonObject?): JsonObject? {
    if (resultsObject == null)
      return null

    try {
      // For an array, only the first element is inspected; an empty array yields null.
      return if (resultsObject.isJsonArray) {
        val resultsJsonArray = resultsObject.asJsonArray
        if (resultsJsonArray.size() > 0) {
          val element = resultsJsonArray[0]
          suitableChartSettingsOrNull(element.asJsonObjectOrNull())
        }
        else
          null
      }
      else if (resultsObject.isJsonObject) {
        // For an object, the candidate sits under the string key "0", the first result when
        // results are keyed by position.
        val asJsonObject = resultsObject.asJsonObject
        suitableChartSettingsOrNull(asJsonObject.getAsJsonObjectOrNull("0"))
      }
      else
        null
    }
    catch (e: Exception) {
      return null
    }
  }

  /**
   * A non-null fixedModifier always wins over the stored "aggr". Otherwise "avg" becomes Mean, and
   * an unknown or non-primitive "aggr" becomes None. "name" and "index" are read without checks,
   * so an entry missing either throws here.
   */
  private fun getColumnSettings(col: JsonObject, fixedModifier: ColumnModifier?): ColumnSettings {
    val modifier = fixedModifier ?: if (col.has("aggr") && col["aggr"].isJsonPrimitive)
      getColumnModifier(col["aggr"].asString) ?: ColumnModifier.None
    else ColumnModifier.None

    return ColumnSettings(ColumnId(col["name"].asString, col["index"].asInt), modifier)
  }

  /**
   * Builds settings in array order and skips any entry that is not an object or cannot be read,
   * after printing its stack trace. For example, [colA, "x", colB] yields two settings.
   */
  private fun getColumnSettingsList(jsonArray: JsonArray, fixedModifier: ColumnModifier?): List<ColumnSettings> {
    val result = mutableListOf<ColumnSettings>()
    for (i in 0 until jsonArray.size()) {
      try {
        val col = jsonArray[i].asJsonObject
        result.add(getColumnSettings(col, fixedModifier))
      }
      catch (e: Exception) {
        e.printStackTrace()
      }
    }
    return result
  }

  /**
   * Column lists shared by the line, area, pie and bar branches of fromJson: keys, values and
   * groups.
   */
  data class GeneralColumnsSettings(val xColumnSettings: List<ColumnSettings>,
                                    val yColumnSettings: List<ColumnSettings>,
                                    val groupsSettings: List<ColumnSettings>)

  /**
   * Returns null unless both "keys" and "values" arrays exist; a missing "groups" array just gives
   * an empty list.
   */
  private fun getGeneralColumnsSettings(graph: JsonObject): GeneralColumnsSettings? {
    val keysArray = graph.getAsJsonArrayOrNull("keys") ?: return null
    val valuesArray = graph.getAsJsonArrayOrNull("values") ?: return null
    val groupsArray = graph.getAsJsonArrayOrNull("groups")

    /**
     * Key columns are forced to GroupAndSort whatever "aggr" they carry, and group columns below
     * are forced to None, so only value columns keep their stored aggregation.
     */
    val xColumnSettings = getColumnSettingsList(keysArray, ColumnModifier.GroupAndSort) // x should always be group or empty

    val yColumnSettings = getColumnSettingsList(valuesArray, null)

    val groupsSettings = if (groupsArray == null) emptyList() else getColumnSettingsList(groupsArray, ColumnModifier.None)

    return GeneralColumnsSettings(xColumnSettings, yColumnSettings, groupsSettings)
  }

  /**
   * Returns null for a null graph, a missing "mode", an unsupported mode, or a branch whose
   * required data is absent. On success, the result has default AxesSettings and exactly one
   * series.
   */
  fun fromJson(graph: JsonObject?): ChartSettings? {
    if (graph == null)
      return null

    // A "table" graph is treated as the first supported chart type found among its "setting" keys,
    // in key order. For example, setting {"table":{}, "pieChart":{}} is read as "pieChart". If
    // none is found, the mode stays "table" and the when below returns null.
    var graphMode = graph.getAsStringOrNull("mode") ?: return null
    if (graphMode == "table") {
      graph.getAsJsonObjectOrNull("setting")?.let { tableSettingJson ->
        tableSettingJson.keySet().firstOrNull { it in supportedChartTypes }?.let {
          graphMode = it
        }
      }
    }

    return when (graphMode) {
      "lineChart" -> {
        val columnSettings = getGeneralColumnsSettings(graph) ?: return null

        val zeppelinSettings = graph.getAsJsonObjectOrNull("setting")
        val lineSettings = zeppelinSettings?.getAsJsonObjectOrNull("lineChart")

        // Both line flags default to false when the lineChart options or the flag are absent.
        val stepped = lineSettings?.optBoolean("stepped") ?: false
        val showPoints = lineSettings?.optBoolean("showPoints") ?: false

        val chartSettings = ChartSettings(
          AxesSettings(),
          listOf(
            LineSeriesSettings(columnSettings.xColumnSettings,
                               columnSettings.groupsSettings,
                               columnSettings.yColumnSettings,
                               stepped,
                               showPoints)
          ))

        return chartSettings
      }

      "stackedAreaChart" -> {
        val columnSettings = getGeneralColumnsSettings(graph) ?: return null

        // "style": "expand" or "stream", anything else means stacked
      val zeppelinSettings = graph.getAsJsonObjectOrNull("setting")
        val stacketAreaChartSettings = zeppelinSettings?.getAsJsonObjectOrNull("stackedAreaChart")

        // A missing options object or missing "style" also falls to Stacked, which matches toJson
        // removing "style" for stacked areas.
        val areaModel = when (stacketAreaChartSettings?.get("style")?.asString) {
          "stream" -> AreaSeries.Type.Stream
          "expand" -> AreaSeries.Type.Expanded
          else -> AreaSeries.Type.Stacked
        }

        val chartSettings = ChartSettings(
          AxesSettings(),
          listOf(
            AreaSeriesSettings(columnSettings.xColumnSettings,
                               columnSettings.groupsSettings,
                               columnSettings.yColumnSettings,
                               areaModel)
          ))

        return chartSettings
      }
      "pieChart" -> {
        val columnSettings = getGeneralColumnsSettings(graph) ?: return null

        val zeppelinSettings = graph.getAsJsonObjectOrNull("setting")
        val pieChartSettings = zeppelinSettings?.getAsJsonObjectOrNull("pieChart")

        // Unlike the other flags, this one defaults to true when absent.
        val showPercents = pieChartSettings?.optBoolean("showPercents") ?: true

        // The value columns are passed first and the key columns third, which differs from the
        // argument order used by the line and area branches.
        val chartSettings = ChartSettings(
          AxesSettings(),
          listOf(
            PieSeriesSettings(columnSettings.yColumnSettings,
                              columnSettings.groupsSettings,
                              columnSettings.xColumnSettings,
                              showPercents)
          ))

        return chartSettings
      }
      "multiBarChart" -> {
        val columnSettings = getGeneralColumnsSettings(graph) ?: return null

        val zeppelinSettings = graph.getAsJsonObjectOrNull("setting")
        val multiBarChartOptions = zeppelinSettings?.getAsJsonObjectOrNull("multiBarChart")

        // Missing bar options give an unstacked vertical bar chart.
        val horizontal = multiBarChartOptions?.optBoolean("horizontal") ?: false
        val stacked = multiBarChartOptions?.optBoolean("stacked") ?: false
        val chartSettings = ChartSettings(
          AxesSettings(),
          listOf(
            BarSeriesSettings(horizontal,
                              stacked,
                              columnSettings.xColumnSettings,
                              columnSettings.groupsSettings,
                              columnSettings.yColumnSettings)
          ))

        return chartSettings
      }

      "scatterChart" -> {
        // This branch ignores the top-level "keys", "values" and "groups" arrays. It reads only
        // the single-column entries under setting.scatterChart and returns null when that object
        // is missing.
        val zeppelinSettings = graph.getAsJsonObjectOrNull("setting")
        val scatterChartSettings = zeppelinSettings?.getAsJsonObjectOrNull("scatterChart") ?: return null

        val x = scatterChartSettings.getAsJsonObjectOrNull("xAxis")
        val y = scatterChartSettings.getAsJsonObjectOrNull("yAxis")
        val groups = scatterChartSettings.getAsJsonObjectOrNull("group")
        val size = scatterChartSettings.getAsJsonObjectOrNull("size")

        // Each axis becomes a list of at most one column. X is forced to GroupAndSort and group to
        // None, while y and size keep their stored "aggr".
        val xColumnSettings = x?.let { listOf(getColumnSettings(it, ColumnModifier.GroupAndSort)) } ?: emptyList()
        val yColumnSettings = y?.let { listOf(getColumnSettings(it, null)) } ?: emptyList()
        val groupsSettings = groups?.let { listOf(getColumnSettings(it, ColumnModifier.None)) } ?: emptyList()
        val sizeSettings = size?.let { listOf(getColumnSettings(it, null)) } ?: emptyList()

        // The presence of a "size" column is what decides between a scatter series and a bubble
        // series.
        if (sizeSettings.isEmpty()) {
          ChartSettings(AxesSettings(),
                        listOf(ScatterSeriesSettings(xColumnSettings, groupsSettings, yColumnSettings)))
        }
        else {
          ChartSettings(
            AxesSettings(),
            listOf(
              BubbleSeriesSettings(xColumnSettings,
                                   groupsSettings,
                                   yColumnSettings,
                                   sizeSettings)
            ))
        }
      }
      else -> {
        // Covers any other mode, including a "table" graph with no supported chart key under
        // "setting".
        return null
      }
    }
  }

  /**
   * Maps stored aggregation names to modifiers, returning null for unknown names so that
   * getColumnSettings can fall back to None.
   */
  private fun getColumnModifier(modifier: String): ColumnModifier? {
    return when (modifier) {
      "sum" -> ColumnModifier.Sum
      "count" -> ColumnModifier.Count
      "avg" -> ColumnModifier.Mean
      "min" -> ColumnModifier.Min
      "max" -> ColumnModifier.Max
      else -> null
    }
  }

  /**
   * Reverse of the overload above. Modifiers without a stored name, such as None or GroupAndSort,
   * give null, and getColumnJson then omits "aggr".
   */
  private fun getColumnModifier(modifier: ColumnModifier): String? {
    return when (modifier) {
      ColumnModifier.Sum -> "sum"
      ColumnModifier.Count -> "count"
      ColumnModifier.Mean -> "avg"
      ColumnModifier.Min -> "min"
      ColumnModifier.Max -> "max"
      else -> null
    }
  }

  /**
   * Keeps list order, so column positions survive a write and read round trip.
   */
  private fun getColumnsJsonArray(columnSettings: List<ColumnSettings>, withoutModifier: Boolean): JsonArray {
    return JsonArray().also { columnSettings.forEach { col -> it.add(getColumnJson(col, withoutModifier)) } }
  }

  /**
   * For example, a column ("price", 2) with Mean is written as
   * {"name":"price","index":2,"aggr":"avg"}, or with "aggr":"sum" when withoutModifier is true.
   */
  private fun getColumnJson(columnSettings: ColumnSettings, withoutModifier: Boolean): JsonObject {
    return JsonObject().also {
      it.addProperty("name", columnSettings.columnId.name)
      it.addProperty("index", columnSettings.columnId.index)
      // Key and group columns are written with a constant "sum" because fromJson replaces their
      // modifier with a fixed one on read.
      if (withoutModifier) {
        it.addProperty("aggr", "sum")
      } else {
        getColumnModifier(columnSettings.modifier)?.let { modifier -> it.addProperty("aggr", modifier) }
      }
    }
  }

  /**
   * Mutates graph in place and returns true only when it wrote a supported single series. A false
   * result (more or fewer than one series, all column lists empty, or an unsupported series type)
   * is returned before anything is written. Existing "keys", "groups" and "values" entries are
   * replaced, and options stored under "setting" for other chart types are not touched.
   */
  fun toJson(graph: JsonObject, chartSettings: ChartSettings): Boolean {
    if (chartSettings.seriesSettings.size != 1)
      return false

    val seriesSettings = chartSettings.seriesSettings[0]

    return if (seriesSettings is LineSeriesSettings) {
      // A series with no columns at all is rejected, so an empty chart never overwrites existing
      // graph settings.
      if (seriesSettings.keys.isEmpty() && seriesSettings.values.isEmpty() && seriesSettings.groups.isEmpty())
        return false

      graph.add("keys", getColumnsJsonArray(seriesSettings.keys, true))
      graph.add("groups", getColumnsJsonArray(seriesSettings.groups, true))
      graph.add("values", getColumnsJsonArray(seriesSettings.values, false))

      val zeppelinSettings = graph.getOrCreateJsonObject("setting")
      val setupJson = zeppelinSettings.getOrCreateJsonObject("lineChart")

      setupJson.optSetProperty("stepped", seriesSettings.stepped)
      setupJson.optSetProperty("showPoints", seriesSettings.showPoints)
      // "mode" is set only after the arrays and options are written.
      graph.addProperty("mode", "lineChart")
      return true
    }
    else if (seriesSettings is BarSeriesSettings) {
      if (seriesSettings.keys.isEmpty() && seriesSettings.values.isEmpty() && seriesSettings.groups.isEmpty())
        return false

      graph.add("keys", getColumnsJsonArray(seriesSettings.keys, true))
      graph.add("groups", getColumnsJsonArray(seriesSettings.groups, true))
      graph.add("values", getColumnsJsonArray(seriesSettings.values, false))

      val zeppelinSettings = graph.getOrCreateJsonObject("setting")
      val setupJson = zeppelinSettings.getOrCreateJsonObject("multiBarChart")
      setupJson.optSetProperty("horizontal", seriesSettings.horizontal)
      setupJson.optSetProperty("stacked", seriesSettings.stacked)
      graph.addProperty("mode", "multiBarChart")
      return true
    }
    else if (seriesSettings is PieSeriesSettings) {
      if (seriesSettings.keys.isEmpty() && seriesSettings.values.isEmpty() && seriesSettings.groups.isEmpty())
        return false

      graph.add("keys", getColumnsJsonArray(seriesSettings.keys, true))
      graph.add("groups", getColumnsJsonArray(seriesSettings.groups, true))
      graph.add("values", getColumnsJsonArray(seriesSettings.values, false))

      val zeppelinSettings = graph.getOrCreateJsonObject("setting")
      val setupJson = zeppelinSettings.getOrCreateJsonObject("pieChart")

      setupJson.optSetProperty("showPercents", seriesSettings.showPercents)
      graph.addProperty("mode", "pieChart")
      return true
    }
    else if (seriesSettings is ScatterSeriesSettings || seriesSettings is BubbleSeriesSettings) {
      val keys: List<ColumnSettings>
      val groups: List<ColumnSettings>
      val values: List<ColumnSettings>
      val sizes: List<ColumnSettings>

      if (seriesSettings is ScatterSeriesSettings) {
        keys = seriesSettings.keys
        groups = seriesSettings.groups
        values = seriesSettings.values
        sizes = emptyList()
      }
      else {
        // Reaching this branch means the outer condition matched BubbleSeriesSettings, and the
        // explicit cast is needed because a smart cast cannot follow the || test.
        val bubbleSettings = seriesSettings as BubbleSeriesSettings
        keys = bubbleSettings.keys
        groups = bubbleSettings.groups
        values = bubbleSettings.values
        sizes = bubbleSettings.sizes
      }

      // The empty check includes sizes, so a bubble series with only a size column is still
      // written.
      if (keys.isEmpty() && values.isEmpty() && groups.isEmpty() && sizes.isEmpty())
        return false

      // These top-level arrays are written for scatter too, although fromJson's scatter branch
      // reads back only the single columns under setting.scatterChart.
      graph.add("keys", getColumnsJsonArray(keys, true))
      graph.add("groups", getColumnsJsonArray(groups, true))
      graph.add("values", getColumnsJsonArray(values, false))

      val zeppelinSettings = graph.getOrCreateJsonObject("setting")
      val setupJson = zeppelinSettings.getOrCreateJsonObject("scatterChart")
      // Only the first column of each list is stored in the scatter options, so any extra columns
      // survive only in the top-level arrays.
      if (keys.isNotEmpty()) setupJson.add("xAxis", getColumnJson(keys.first(), true))
      // yAxis and size are written with their own modifier, and on read they take their modifier
      // from it.
      if (values.isNotEmpty()) setupJson.add("yAxis", getColumnJson(values.first(), false))
      if (groups.isNotEmpty()) setupJson.add("group", getColumnJson(groups.first(), true))
      if (sizes.isNotEmpty()) setupJson.add("size", getColumnJson(sizes.first(), false))

      graph.addProperty("mode", "scatterChart")
      return true
    }
    else if (seriesSettings is AreaSeriesSettings) {
      // Area series skip the empty-columns check, so even empty column lists are written out as
      // empty arrays.
      val zeppelinSettings = graph.getOrCreateJsonObject("setting")
      val setupJson = zeppelinSettings.getOrCreateJsonObject("stackedAreaChart")

      // Removing "style" for stacked areas and for any other type makes fromJson default back to
      // Stacked. Stream and Expanded round-trip through "stream" and "expand".
      when (seriesSettings.areaType) {
        AreaSeries.Type.Stream -> setupJson.addProperty("style", "stream")
        AreaSeries.Type.Expanded -> setupJson.addProperty("style", "expand")
        else -> setupJson.remove("style")
      }

      graph.add("keys", getColumnsJsonArray(seriesSettings.keys, true))
      graph.add("groups", getColumnsJsonArray(seriesSettings.groups, true))
      graph.add("values", getColumnsJsonArray(seriesSettings.values, false))

      graph.addProperty("mode", "stackedAreaChart")
      return true
    }
    else {
      // Any other series type leaves graph untouched.
      return false
    }
  }
}
