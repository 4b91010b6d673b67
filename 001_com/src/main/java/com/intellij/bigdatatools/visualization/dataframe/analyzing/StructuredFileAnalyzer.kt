/*
 * Analyzes a file incrementally: startAnalysis takes the first part, continueAnalysis each later
 * one.
 */
package com.intellij.bigdatatools.visualization.dataframe.analyzing

abstract class StructuredFileAnalyzer {
  abstract fun startAnalysis(startPart: String): AnalyzerState

  abstract fun continueAnalysis(nextPart: String): AnalyzerState
}
