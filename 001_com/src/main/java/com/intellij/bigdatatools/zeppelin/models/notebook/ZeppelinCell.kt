package com.intellij.bigdatatools.zeppelin.models.notebook

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookOutput
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.NotebookCellBase

/**
 * A paragraph of a Zeppelin note, kept as the server's JSON ([json]: id, text, title, status, progress, config,
 * results). [text] is the paragraph's text as the server holds it; [source] is how the editor shows it
 * (see [ZeppelinCellUtil.toSource]). Setting a field tells the note, unless muted.
 */
class ZeppelinCell(override val note: ZeppelinNotebook, json: JsonObject) : NotebookCellBase() {
  val json: JsonObject = json.deepCopy()

  override val id: String
    get() = str("id") ?: ""

  override var text: String
    get() = str("text") ?: ""
    set(value) {
      json.addProperty("text", value)
      changed("text")
    }

  override var source: String
    get() = ZeppelinCellUtil.toSource(text)
    set(value) {
      text = ZeppelinCellUtil.toText(value)
    }

  override val marker: String
    get() = ZeppelinCellUtil.getMarkerText(source)

  /** The interpreter the marker names ("sh" for "%sh"); empty for the default one. */
  val interpreterCode: String
    get() = ZeppelinCellUtil.getMarkerText(text).removePrefix("%").trim()

  var status: ParagraphStatus
    get() = str("status")?.let { runCatching { ParagraphStatus.valueOf(it) }.getOrNull() } ?: ParagraphStatus.READY
    set(value) {
      json.addProperty("status", value.name)
      changed("status")
    }

  var progress: Int
    get() = json.get("progress")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
    set(value) {
      json.addProperty("progress", value)
      changed("progress")
    }

  val isLaunched: Boolean
    get() = status == ParagraphStatus.PENDING || status == ParagraphStatus.RUNNING

  /** Only a marker, or nothing: there is no code to run. */
  val isWithoutBody: Boolean
    get() = text.removePrefix(ZeppelinCellUtil.getMarkerText(text)).isBlank()

  var title: String?
    get() = str("title")
    set(value) {
      json.addProperty("title", value)
      changed("title")
    }

  var titleVisible: Boolean by configFlag("title")
  var tableHide: Boolean by configFlag("tableHide")
  var editorHide: Boolean by configFlag("editorHide")

  val config: JsonObject
    get() = json.getAsJsonObject("config") ?: JsonObject().also { json.add("config", it) }

  /** The result messages ({type, data}) of the last run. */
  val output: List<JsonObject>
    get() = json.getAsJsonObject("results")?.getAsJsonArray("msg")?.map { it.asJsonObject } ?: emptyList()

  /** Replaces the results of the last run with [output] (its code and messages); null clears them. */
  fun setOutput(output: NotebookOutput?) {
    if (output == null) json.remove("results") else json.add("results", output.json)
    changed("results")
  }

  /** The result code of the last run (SUCCESS, ERROR, INCOMPLETE), if any. */
  val resultCode: String?
    get() = json.getAsJsonObject("results")?.get("code")?.asString

  /** Takes the fields of [other] (the server's newer copy of this paragraph) and tells what changed. */
  fun updateFrom(other: ZeppelinCell) {
    val changedFields = other.json.keySet().filter { json.get(it) != other.json.get(it) }.toSet() +
                        json.keySet().filter { it == "results" && !other.json.has(it) }
    if (changedFields.isEmpty()) return
    json.keySet().filter { it == "results" && !other.json.has(it) }.forEach { json.remove(it) }
    other.json.entrySet().forEach { (key, value) -> json.add(key, value) }
    changed(*changedFields.toTypedArray())
  }

  /** Adds output text pushed while the paragraph runs to the result message of that [index]. */
  fun appendOutput(index: Int, data: String) {
    val results = json.getAsJsonObject("results") ?: JsonObject().also { json.add("results", it) }
    val msg = results.getAsJsonArray("msg") ?: com.google.gson.JsonArray().also { results.add("msg", it) }
    while (msg.size() <= index) msg.add(JsonObject().apply { addProperty("type", "TEXT"); addProperty("data", "") })
    val message = msg[index].asJsonObject
    message.addProperty("data", (message.get("data")?.asString ?: "") + data)
    changed("results")
  }

  /** Sets the result message of that [index] to the whole output an update carries, in place of the text appended before. */
  fun replaceOutput(index: Int, data: String) {
    output.getOrNull(index)?.addProperty("data", "")
    appendOutput(index, data)
  }

  override fun getMetadata(key: String): JsonElement? = config.get(key)

  override fun setMetadata(key: String, value: JsonElement) {
    config.add(key, value)
    changed("config")
  }

  override fun removeMetadata(key: String) {
    config.remove(key)
    changed("config")
  }

  override fun copy(): NotebookCell = ZeppelinCell(note, json)

  private fun str(key: String): String? = json.get(key)?.takeIf { it.isJsonPrimitive }?.asString

  private fun configFlag(key: String) = object : kotlin.properties.ReadWriteProperty<ZeppelinCell, Boolean> {
    override fun getValue(thisRef: ZeppelinCell, property: kotlin.reflect.KProperty<*>): Boolean =
      config.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false

    override fun setValue(thisRef: ZeppelinCell, property: kotlin.reflect.KProperty<*>, value: Boolean) {
      config.addProperty(key, value)
      changed("config")
    }
  }

  override fun toString(): String = "ZeppelinCell($id)"
}
