/*
 * Copies the text selected in a JavaFX WebView to the IDE clipboard, with copy always reported
 * enabled and visible. The selection is read by running JavaScript on the JavaFX application
 * thread, so the clipboard is set later, not before performCopy returns.
 */
package com.intellij.bigdatatools.visualization.inlays.pages

import com.intellij.ide.CopyProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.util.ui.TextTransferable

import javafx.application.Platform
import javafx.scene.web.WebView

/**
 * [CopyProvider] implementation for [WebView].
 *
 * @property webView the [WebView] to copy from
 */
class WebViewCopyProvider(private val webView: WebView) : CopyProvider {
  override fun performCopy(dataContext: DataContext) {
    Platform.runLater {
      // The safe cast gives null when the script result is not a String.
      val selection: String? = webView.engine.executeScript("window.getSelection().toString()") as? String
      CopyPasteManager.getInstance().setContents(TextTransferable(selection))
    }
  }

  override fun isCopyEnabled(dataContext: DataContext) = true
  override fun isCopyVisible(dataContext: DataContext) = true
}
