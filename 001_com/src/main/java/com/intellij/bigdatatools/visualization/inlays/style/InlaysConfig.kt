package com.intellij.bigdatatools.visualization.inlays.style

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

/** How the output of notebook paragraphs is shown; kept in InlaysConfig.xml. */
@State(name = "InlaysConfig", storages = [Storage("InlaysConfig.xml")])
class InlaysConfig : PersistentStateComponent<InlaysConfig> {
  var outputLayout: InlaysOutputLayout = InlaysOutputLayout.TABS
  var outputToolbarStyle: InlaysToolbarStyle = InlaysToolbarStyle.FULL
  var transparentOutput: Boolean = true
  var drawSeparatorLine: Boolean = true
  var highlightSelectedCell: Boolean = true
  var inlayGutterCollapsible: Boolean = true

  override fun getState(): InlaysConfig = this

  override fun loadState(state: InlaysConfig) = XmlSerializerUtil.copyBean(state, this)

  companion object {
    fun getInstance(): InlaysConfig = ApplicationManager.getApplication().getService(InlaysConfig::class.java)
  }
}

/** The pages of one output: as tabs, one below the other, or below each other with a table and its chart side by side. */
enum class InlaysOutputLayout { TABS, VERTICAL, VERTICAL_ADAPTIVE }

/** A page's actions as a toolbar, or behind one button that shows them on hover. */
enum class InlaysToolbarStyle { FULL, HOVER }
