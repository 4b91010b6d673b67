/*
 * Derives minimap scroll geometry from four inputs: each input setter returns early on an
 * unchanged value and otherwise reruns recomputeVisible, which rewrites all six read-only outputs
 * together.
 */
package org.intellij.minimap.render

import java.awt.Rectangle
import kotlin.math.min

class ScrollState {
    var componentHeight: Int = 0
        set(height) {
            if (field == height) return
            field = height
            recomputeVisible()
        }

    var visibleHeight: Int = 0
        set(value) {
            if (field == value) return
            field = value
            recomputeVisible()
        }

    var miniMapWidth: Int = 0
        set(value) {
            if (field == value) return
            field = value
            recomputeVisible()
        }

    // x is not used
    var visibleArea: Rectangle = Rectangle(0, 0, 0, 0)
        set(value) {
            if (field.y == value.y && field.height == value.height && field.width == value.width) return
            field = value
            recomputeVisible()
        }

    var miniMapHeight: Int = 0
        private set
    var visibleStart: Int = 0
        private set
    var visibleEnd: Int = 0
        private set
    var drawHeight: Int = 0
        private set
    var viewportStart: Int = 0
        private set
    var viewportHeight: Int = 0
        private set

    private fun recomputeVisible() {
        // Scales the component height by minimap width over visible width, so 2000 * 100 / 500
        // gives 400.
        miniMapHeight = ((componentHeight * miniMapWidth).toDouble() / visibleArea.width).toInt()
        val factor = miniMapHeight.toDouble() / componentHeight
        viewportStart = (factor * visibleArea.y).toInt()
        viewportHeight = (factor * visibleArea.height).toInt()
        // Maps the viewport position proportionally onto the minimap's scroll range: with
        // viewportStart 150, miniMapHeight 400, viewportHeight 100 and visibleHeight 300, this is
        // 150 / 301 * 101, truncated to 50.
        visibleStart = ((viewportStart.toFloat() / (miniMapHeight - viewportHeight + 1).toFloat()) * (miniMapHeight - visibleHeight + 1)).toInt()
        // A minimap shorter than visibleHeight makes the second range negative, so the start is
        // clamped to zero.
        if (visibleStart < 0) visibleStart = 0
        drawHeight = min(visibleHeight, miniMapHeight)
        visibleEnd = visibleStart + drawHeight
    }
}
