package com.intellij.bigdatatools.visualization.inlays.pages

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.tabs.TabInfo
import java.awt.BorderLayout
import java.awt.Dimension
import java.lang.ref.WeakReference
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A page of a paragraph's output (text, HTML, a table or its chart): a panel showing the page's [component], with the
 * page's toolbar above it when the page is shown on its own ([addToolbar]). A change of the component's preferred size
 * is told as a change of the page's.
 */
abstract class InlayPage : JPanel(BorderLayout()), Disposable {
  /** The index of the result message the page shows. */
  open var indexInResults: Int = -1

  abstract val title: String

  abstract val contentType: InlayPageContentType

  /** What the page shows; pages that draw into the panel itself leave it as the page. */
  open val component: JComponent
    get() = this

  /** A line that tells what the page holds while the output is collapsed; null for none. */
  open val collapsedDescription: String?
    get() = null

  var sparkUrl: String? = null

  var clearAction: (() -> Unit)? = null

  var onChange: (() -> Unit)? = null

  var tabInfo: WeakReference<TabInfo> = WeakReference(null)

  private var toolbar: JComponent? = null

  init {
    isOpaque = false
  }

  open fun createActions(): List<AnAction> = emptyList()

  /** The toolbar of the page shown on its own: its actions, or none without actions. */
  open fun createToolbar(): JComponent? {
    val actions = createActions().takeIf { it.isNotEmpty() } ?: return null
    return ActionManager.getInstance().createActionToolbar("InlayPage", DefaultActionGroup(actions), true)
      .also { it.setTargetComponent(this) }.component
  }

  /** Shows (again) the toolbar above the page. */
  fun addToolbar() {
    showContent()
    toolbar?.let { remove(it) }
    toolbar = createToolbar()?.also { add(it, BorderLayout.NORTH) }
    revalidate()
    repaint()
  }

  private fun showContent() {
    // Read before a subclass set its component, the property is still null.
    @Suppress("USELESS_CAST", "SENSELESS_COMPARISON")
    val content = component as JComponent? ?: return
    if (content === this || content.parent === this) return
    add(content, BorderLayout.CENTER)
    content.addPropertyChangeListener("preferredSize") { firePropertyChange("preferredSize", null, it.newValue) }
  }

  override fun addNotify() {
    showContent()
    super.addNotify()
  }

  override fun getPreferredSize(): Dimension {
    showContent()
    return super.getPreferredSize()
  }

  override fun dispose() {}
}
