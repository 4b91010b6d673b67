package com.intellij.bigdatatools.visualization.inlays.components

import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JComponent

/**
 * Search in a component that has no items to select: typed characters build the search text and look it up with
 * [findElement]; F3 and Shift+F3 (or Down and Up) go to the next and previous match, Home and End to the first and
 * last, Escape and Backspace edit the text.
 */
abstract class SimpleSpeedSearch<T : JComponent>(val component: T) {
  var searchText: String = ""
    private set

  init {
    component.addKeyListener(object : KeyAdapter() {
      override fun keyTyped(e: KeyEvent) {
        val c = e.keyChar
        if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) return
        searchText += c
        findElement(searchText)
      }

      override fun keyPressed(e: KeyEvent) {
        if (searchText.isEmpty()) return
        when (e.keyCode) {
          KeyEvent.VK_F3 -> if (e.isShiftDown) findPreviousElement(searchText) else findNextElement(searchText)
          KeyEvent.VK_DOWN -> findNextElement(searchText)
          KeyEvent.VK_UP -> findPreviousElement(searchText)
          KeyEvent.VK_HOME -> findFirstElement(searchText)
          KeyEvent.VK_END -> findLastElement(searchText)
          KeyEvent.VK_ESCAPE -> searchText = ""
          KeyEvent.VK_BACK_SPACE -> {
            searchText = searchText.dropLast(1)
            if (searchText.isNotEmpty()) findElement(searchText)
          }
          else -> return
        }
        e.consume()
      }
    })
  }

  abstract fun findNextElement(s: String): Any?

  abstract fun findPreviousElement(s: String): Any?

  abstract fun findElement(s: String): Any?

  abstract fun findFirstElement(s: String): Any?

  abstract fun findLastElement(s: String): Any?
}
