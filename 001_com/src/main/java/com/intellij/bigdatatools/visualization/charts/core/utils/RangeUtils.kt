/*
 * Extends closed Double ranges with their length, end minus start; for 2.0..5.0 that is 3.0.
 */
package com.intellij.bigdatatools.visualization.charts.core.utils

fun ClosedRange<Double>.length(): Double = endInclusive - start
