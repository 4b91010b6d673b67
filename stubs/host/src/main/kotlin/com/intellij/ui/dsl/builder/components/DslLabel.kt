// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.dsl.builder.components

import com.intellij.ui.dsl.builder.HyperlinkEventAction
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkEvent

enum class DslLabelType { LABEL, COMMENT }

/** A label whose text may hold HTML links; a clicked link runs [action]. [getText] gives the text as it was set. */
class DslLabel(val type: DslLabelType) : JEditorPane() {
  var action: HyperlinkEventAction? = null
  private var rawText: String? = null

  init {
    contentType = "text/html"
    isEditable = false
    isOpaque = false
    addHyperlinkListener { if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) action?.hyperlinkActivated(it) }
  }

  override fun getText(): String = rawText ?: ""

  override fun setText(text: String?) {
    rawText = text
    super.setText(if (text.isNullOrEmpty()) "" else "<html>$text</html>")
  }
}
