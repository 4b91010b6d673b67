// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.IconManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.content.ContentManager
import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTabbedPane

class ContentImpl(private val component: JComponent, private var displayName: String?) : UserDataHolderBase(), Content {
  private var disposer: Disposable? = null
  private var preferredFocusable: JComponent? = null
  private var closeable = true
  var contentManager: ContentManager? = null

  override fun getComponent(): JComponent = component
  override fun getDisplayName(): String? = displayName
  override fun setDisplayName(displayName: String?) {
    this.displayName = displayName
    (contentManager as? ContentManagerImpl)?.relayout()
  }

  override fun getPreferredFocusableComponent(): JComponent = preferredFocusable ?: component
  override fun setPreferredFocusableComponent(component: JComponent?) {
    preferredFocusable = component
  }

  override fun setDisposer(disposer: Disposable) {
    this.disposer = disposer
  }

  override fun getDisposer(): Disposable? = disposer
  override fun isCloseable(): Boolean = closeable
  override fun setCloseable(closeable: Boolean) {
    this.closeable = closeable
  }

  override fun getManager(): ContentManager? = contentManager
  override fun isSelected(): Boolean = contentManager?.selectedContent === this
  override fun dispose() {
    disposer?.let { Disposer.dispose(it) }
  }
}

/** Contents of a tool window: one content fills the panel, several become tabs. */
class ContentManagerImpl : ContentManager {
  private val contents = mutableListOf<Content>()
  private val panel = JPanel(BorderLayout())
  private val tabs = JTabbedPane()
  private var selected: Content? = null

  init {
    tabs.addChangeListener { if (tabs.tabCount == contents.size) selected = contents.getOrNull(tabs.selectedIndex) }
  }

  override fun addContent(content: Content) = addContent(content, contents.size)

  override fun addContent(content: Content, order: Int) {
    contents.add(order.coerceIn(0, contents.size), content)
    (content as? ContentImpl)?.contentManager = this
    Disposer.register(this, content)
    if (selected == null) selected = content
    relayout()
  }

  override fun removeContent(content: Content, dispose: Boolean): Boolean {
    if (!contents.remove(content)) return false
    if (selected === content) selected = contents.firstOrNull()
    if (dispose) Disposer.dispose(content)
    relayout()
    return true
  }

  override fun removeAllContents(dispose: Boolean) = contents.toList().forEach { removeContent(it, dispose) }
  override fun getContents(): Array<Content> = contents.toTypedArray()
  override fun getContentCount(): Int = contents.size
  override fun getContent(index: Int): Content? = contents.getOrNull(index)
  override fun getContent(component: JComponent): Content? = contents.firstOrNull { it.component === component }
  override fun getSelectedContent(): Content? = selected
  override fun setSelectedContent(content: Content) = setSelectedContent(content, false)
  override fun setSelectedContent(content: Content, requestFocus: Boolean) {
    selected = content
    if (contents.size > 1) tabs.selectedIndex = contents.indexOf(content)
    if (requestFocus) content.preferredFocusableComponent?.requestFocusInWindow()
  }

  override fun getComponent(): JComponent = panel
  override fun requestFocus(content: Content?, forced: Boolean) {
    (content ?: selected)?.preferredFocusableComponent?.requestFocusInWindow()
  }

  override fun getFactory(): ContentFactory = ContentFactory.getInstance()
  override fun dispose() {
    contents.clear()
  }

  fun relayout() {
    panel.removeAll()
    val keep = selected
    tabs.removeAll()
    selected = keep
    if (contents.size == 1) panel.add(contents[0].component, BorderLayout.CENTER)
    else if (contents.size > 1) {
      contents.forEach { tabs.addTab(it.displayName ?: "", it.component) }
      selected?.let { tabs.selectedIndex = contents.indexOf(it) }
      panel.add(tabs, BorderLayout.CENTER)
    }
    panel.revalidate()
    panel.repaint()
  }
}

class ToolWindowImpl(private val id: String, private val project: Project, val factory: ToolWindowFactory?,
                     private val anchor: ToolWindowAnchor, private var icon: Icon?) : ToolWindow {
  private val LOG = Logger.getInstance(ToolWindowImpl::class.java)
  private val disposable = Disposer.newDisposable("ToolWindow $id")
  private val contentManager = ContentManagerImpl().also { Disposer.register(disposable, it) }
  private val panel = JPanel(BorderLayout()).also { it.add(contentManager.component, BorderLayout.CENTER) }
  private var stripeTitle: String = id
  private var title: String? = null
  private var available = true
  private var visible = false
  private var contentCreated = false
  /** Called when the window should come to front (the project window selects its tab). */
  var onShow: (ToolWindowImpl) -> Unit = {}
  var onChange: (ToolWindowImpl) -> Unit = {}

  override fun getId(): String = id
  override fun getProject(): Project = project
  override fun getStripeTitle(): String = stripeTitle
  override fun setStripeTitle(title: String) {
    stripeTitle = title
    onChange(this)
  }

  override fun getTitle(): String? = title
  /**
   * The title is only stored here. This stub has no header to draw it in, whereas in the IDE the
   * title is shown in the tool window's header.
   */
  override fun setTitle(title: String?) {
    this.title = title
  }

  override fun getIcon(): Icon? = icon
  override fun setIcon(icon: Icon?) {
    this.icon = icon
  }

  override fun getAnchor(): ToolWindowAnchor = anchor
  override fun getContentManager(): ContentManager = contentManager
  override fun getComponent(): JComponent = panel
  override fun getDisposable(): Disposable = disposable
  override fun isAvailable(): Boolean = available
  override fun setAvailable(available: Boolean) {
    this.available = available
    onChange(this)
  }

  override fun isVisible(): Boolean = visible

  /** Lets the factory fill the window, once. */
  fun ensureContent() {
    if (contentCreated || factory == null) return
    contentCreated = true
    try {
      factory.createToolWindowContent(project, this)
    }
    catch (t: Throwable) {
      LOG.error("Tool window $id: createToolWindowContent failed", t)
    }
  }

  override fun show() = show(null)
  override fun show(runnable: Runnable?) {
    ensureContent()
    visible = true
    onShow(this)
    runnable?.run()
  }

  override fun hide() = hide(null)
  override fun hide(runnable: Runnable?) {
    visible = false
    runnable?.run()
  }

  /**
   * In this stub, activating only shows the window and runs the runnable. The IDE also moves
   * keyboard focus into the tool window when it activates it.
   */
  override fun activate(runnable: Runnable?) = show(runnable)
}

/** The project's tool windows, made from plugin.xml's `<toolWindow>` entries when the project first asks. */
class HostToolWindowManager(private val project: Project) : ToolWindowManager(), Disposable {
  private val LOG = Logger.getInstance(HostToolWindowManager::class.java)
  val toolWindows = LinkedHashMap<String, ToolWindowImpl>()

  init {
    for (ext in Host.plugin.extensions("com.intellij.toolWindow")) {
      val id = ext["id"] ?: continue
      try {
        val factory = ext["factoryClass"]?.let {
          ServiceContainer.instantiate(Class.forName(it, true, javaClass.classLoader), null) as ToolWindowFactory
        }
        val window = ToolWindowImpl(id, project, factory, ToolWindowAnchor.fromText(ext["anchor"] ?: "left"),
                                    ext["icon"]?.let { IconManager.getInstance().getIcon(it, javaClass.classLoader) })
        Disposer.register(this, window.disposable)
        if (factory != null) {
          window.setAvailable(factory.shouldBeAvailable(project))
          factory.init(window)
        }
        toolWindows[id] = window
      }
      catch (t: Throwable) {
        LOG.error("Cannot create tool window $id", t)
      }
    }
  }

  override fun getToolWindow(id: String?): ToolWindow? = toolWindows[id]
  override fun getToolWindowIds(): Array<String> = toolWindows.keys.toTypedArray()
  override fun dispose() {}
}
