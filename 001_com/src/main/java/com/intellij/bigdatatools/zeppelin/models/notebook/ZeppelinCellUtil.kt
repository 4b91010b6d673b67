/*
 * Converts a paragraph between its stored source and its editor text. toSource adds a bare "%"
 * marker line when none is present and escapes body lines that start with "%" as "\%"; toText
 * undoes both. For example, toSource("print(1)") gives "%\nprint(1)", and toText turns that back
 * into "print(1)".
 */
package com.intellij.bigdatatools.zeppelin.models.notebook

object ZeppelinCellUtil {
  fun toText(source: String): String {
    val curMarkerText = getMarkerText(source)
    // A marker of just "%" (or "% ") is the one toSource adds, so it is dropped along with its
    // newline before the real marker is looked up again.
    val withoutEmptyMarker = if (curMarkerText.trimEnd() == "%") {
      source.removePrefix(curMarkerText).removePrefix("\n")
    }
    else source
    val markerText = getMarkerText(withoutEmptyMarker)

    val curText = withoutEmptyMarker.removePrefix(markerText)
    val rawText = curText.split("\n").joinToString("\n") { line ->
      if (line.startsWith("\\%")) line.removePrefix("\\") else line
    }

    return "$markerText$rawText"
  }

  fun toSource(rawText: String): String {
    val modText = rawText.replace("\r\n", "\n")

    val curMarkerText = getMarkerText(modText)
    val rawWithMarker = if (curMarkerText.isEmpty() || curMarkerText == "%") "%\n$modText" else modText

    val markerText = getMarkerText(rawWithMarker)
    val curText = rawWithMarker.removePrefix(markerText)
    val escapedText = curText.split("\n").joinToString("\n") { line -> if (line.startsWith("%")) "\\$line" else line }

    return "$markerText$escapedText"
  }

  fun getMarkerText(s: String): String {
    // Matches a leading "%" followed by either a non-space run such as "spark.pyspark", or at most
    // one space or tab. Returns "" when the text does not start with "%".
    return Regex("^%(((\\S+\\.)?(\\S+))|([ \\t]?))").find(s)?.value ?: ""
  }
}
