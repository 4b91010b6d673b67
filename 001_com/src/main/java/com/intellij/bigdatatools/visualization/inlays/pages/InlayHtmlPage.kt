/*
 * Shows HTML in a JavaFX WebView inside a Swing JFXPanel. The view is built later on the JavaFX
 * thread. Until then webView is incomplete and getData hands out no copy provider.
 */
package com.intellij.bigdatatools.visualization.inlays.pages

import com.intellij.bigdatatools.visualization.inlays.InlayDimensions
import com.intellij.bigdatatools.visualization.inlays.components.WebViewSpeedSearch
import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import javafx.scene.Scene
import javafx.scene.web.WebView
import java.awt.Dimension
import java.util.concurrent.CompletableFuture

/** An HTML result of a paragraph, shown in a JavaFX WebView; Ctrl+C copies the selected text, typing searches it. */
class InlayHtmlPage(project: Project, val html: String) : InlayStandalonePage(project), DataProvider {
  /**
   * The width of 0 leaves the width to the layout. The height is fixed at chartHeight whatever the
   * HTML holds.
   */
  override val component = JFXPanel().apply { preferredSize = Dimension(0, InlayDimensions.chartHeight) }

  /** The view, once the JavaFX thread made it and started loading [html]. */
  val webView: CompletableFuture<WebView> = CompletableFuture()

  /**
   * Set only on the JavaFX thread, once the view exists; it is null before that.
   */
  private var copyProvider: WebViewCopyProvider? = null

  override val title: String
    get() = VisMessagesBundle.message("page.title.html")

  override val contentType: InlayPageContentType
    get() = InlayPageContentType.HTML

  init {
    // Without this, the JavaFX runtime would shut down when its last window closes, and later
    // pages could not use it.
    Platform.setImplicitExit(false)
    // The WebView must be created on the JavaFX application thread, so the whole setup is queued
    // there.
    Platform.runLater {
      val view = WebView()
      view.engine.loadContent(html)
      component.scene = Scene(view)
      copyProvider = WebViewCopyProvider(view)
      WebViewSpeedSearch(component, view)
      webView.complete(view)
    }
  }

  /**
   * Answers only the copy key, and with null while the view is still being built.
   */
  override fun getData(dataId: String): Any? = if (PlatformDataKeys.COPY_PROVIDER.`is`(dataId)) copyProvider else null
}
