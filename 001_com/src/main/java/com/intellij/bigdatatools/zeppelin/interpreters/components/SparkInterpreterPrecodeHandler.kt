package com.intellij.bigdatatools.zeppelin.interpreters.components

import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.ZeppelinPythonElementTypes
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

/**
 * The code the interpreters of a connection run before a note's paragraphs: the precode properties of its interpreter
 * settings, `zeppelin.<interpreter>.precode` (the interpreter by name, "zeppelin.pyspark.precode", or by class,
 * "zeppelin.PySparkInterpreter.precode").
 */
class SparkInterpreterPrecodeHandler(settings: List<InterpreterSettings>) {
  /** The precode of the Python interpreters (those of a note's Python cells), one after another; null when none has any. */
  val pySparkPrecode: String? = settings.flatMap { setting ->
    setting.json["properties"]?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet().orEmpty().filter { (key, _) ->
      key.startsWith("zeppelin.") && key.endsWith(".precode") &&
      key.removePrefix("zeppelin.").removeSuffix(".precode").lowercase().removeSuffix("interpreter") in ZeppelinPythonElementTypes.code
    }.mapNotNull { (_, property) ->
      // A property is either its value or {name, value, type}.
      (if (property.isJsonObject) property.asJsonObject["value"] else property)?.takeIf { it.isJsonPrimitive }?.asString
    }
  }.filter { it.isNotBlank() }.joinToString("\n").ifEmpty { null }

  companion object {
    private val handlers = ConcurrentHashMap<String, SparkInterpreterPrecodeHandler>()

    /** Keeps the interpreter settings the connection [configId] loaded last (in whichever project). */
    fun update(configId: String, settings: List<InterpreterSettings>) {
      handlers[configId] = SparkInterpreterPrecodeHandler(settings)
    }

    /** The handler of the connection the note's file came from; null until that connection loaded its settings. */
    fun getForFile(file: VirtualFile): SparkInterpreterPrecodeHandler? = ZeppelinFileUtil.getConfigId(file)?.let { handlers[it] }
  }
}
