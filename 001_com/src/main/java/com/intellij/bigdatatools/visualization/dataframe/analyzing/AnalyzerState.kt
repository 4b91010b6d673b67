/*
 * States a structured file analysis can reach; NextPartNeeded takes more input and returns the
 * state that follows.
 */
package com.intellij.bigdatatools.visualization.dataframe.analyzing

interface AnalyzerState

interface AnalysisSuccess : AnalyzerState

interface AnalysisPartialSuccess : AnalyzerState

interface NextPartNeeded : AnalyzerState {
  fun providePart(part: String): AnalyzerState
}
