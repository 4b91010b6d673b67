/*
 * Function types for painting a chart part and for placing it.
 */
package com.intellij.bigdatatools.visualization.charts.core.axes

import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.Point

typealias GraphicsFun = (Graphics2D, Int) -> Unit

typealias PositionFun = (Graphics2D, Int, Dimension) -> Point?
