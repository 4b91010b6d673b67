/*
 * Opens a dialog that plays a YouTube video in an embedded JCEF panel from the description's
 * offset. A second action opens the same video and offset in the system browser. The panel is
 * registered with the dialog builder's disposer so it is released along with the dialog.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JCEFHtmlPanel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.UIUtil
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.AbstractAction

object VideoUtils {
  fun showVideoTutorDialog(description: VideoDescription) {
    val browser = let {
      val htmlPanel = JCEFHtmlPanel(null)
      val uiBg = UIUtil.getPanelBackground()
      // Masking off alpha gives a six-digit hex colour, e.g. rgb 0xFF3C3F41 becomes #3C3F41, so
      // the page matches the panel.
      val color = String.format("#%06X", 0xFFFFFF and uiBg.rgb)
      // The zero-height div with 56.25% bottom padding keeps a 16:9 box that the absolutely
      // positioned iframe fills.
      htmlPanel.setHtml("<body  style=\"background: " +
                        color +
                        ";\"><div style=\"left: 0; width: 100%; height: 0; position: relative; padding-bottom: 56.25%;\"><iframe " +
                        "style=\"border: 0; top: 0; left: 0; width: 100%; height: 100%; position: absolute;\""+
                        " src=\"https://www.youtube-nocookie.com/embed/${description.videoCode}?rel=1&start=${description.offsetSeconds}"+
                        "&mute=0&autohide=1&playsinline=0&fs=0&showinfo=0&controls=1&disablekb=0&autoplay=1&modestbranding=1"+
                        "\" allow=\"autoplay; fullscreen\"></iframe></div></body>")
      htmlPanel
    }

    // 853x480 is also about 16:9, scaled for the current UI scale.
    browser.component.preferredSize = Dimension(JBUIScale.scale(853), JBUIScale.scale(480))

    val openInBrowser = object : AbstractAction(MessagesBundle.message("open.in.browser")) {
      override fun actionPerformed(e: ActionEvent?) {
        BrowserUtil.open("https://www.youtube.com/watch?v=" + description.videoCode + "&t=${description.offsetSeconds}s")
      }
    }
    val dialog = DialogBuilder().also {
      it.addAction(openInBrowser)
      it.addCloseButton()
      it.setCenterPanel(browser.component)
      it.setTitle(description.title)
      Disposer.register(it, browser)
    }
    dialog.show()
  }
}
