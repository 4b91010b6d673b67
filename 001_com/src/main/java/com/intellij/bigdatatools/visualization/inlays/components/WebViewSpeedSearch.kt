/*
 * Connects speed search in a JavaFX WebView to the engine's WebPage text finder, adapting it to
 * SimpleSpeedSearch's element-lookup callbacks. Each lookup schedules the search and returns an
 * empty string instead of a found element.
 */
package com.intellij.bigdatatools.visualization.inlays.components

import com.sun.webkit.WebPage
import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import javafx.scene.web.WebView

class WebViewSpeedSearch(component: JFXPanel, webView: WebView) : SimpleSpeedSearch<JFXPanel>(component) {
  val page: WebPage

  init {
    // WebEngine keeps its WebPage in a private field, so it is read via reflection
    val engine = webView.engine
    val pageField = engine::class.java.getDeclaredField("page")
    pageField.isAccessible = true
    page = pageField.get(engine) as WebPage
  }

  fun find(s: String, forward: Boolean) {
    // The search is posted to the JavaFX application thread, so it returns before any match is
    // highlighted.
    Platform.runLater {
      page.find(s, forward, true, false)
    }
  }

  override fun findNextElement(s: String): Any? {
    find(s, true)
    return ""
  }

  override fun findPreviousElement(s: String): Any? {
    find(s, false)
    return ""
  }

  override fun findElement(s: String): Any? {
    return findNextElement(s)
  }

  /**
   * "First" runs a backward search and "last" runs a forward search; neither jumps to the page's
   * start or end.
   */
  override fun findFirstElement(s: String): Any? {
    return findPreviousElement(s)
  }

  override fun findLastElement(s: String): Any? {
    return findNextElement(s)
  }
}
