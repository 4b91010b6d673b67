/*
 * Base for successful CSV analyses, exposing the fields found.
 */
package com.intellij.bigdatatools.visualization.dataframe.analyzing

abstract class CsvSuccessBase {
  abstract val result: List<CsvField>
}
