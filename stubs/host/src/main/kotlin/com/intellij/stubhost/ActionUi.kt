// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.ide.actions.NewElementAction
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPopupMenu
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.LayoutManager
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import javax.swing.AbstractAction
import javax.swing.BoxLayout
import javax.swing.JCheckBoxMenuItem
import javax.swing.JComponent
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JSeparator
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.Timer
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener
import javax.swing.event.MenuEvent
import javax.swing.event.MenuListener

/** Turns actions into Swing: data contexts of components, toolbars, menus, popups and shortcuts. */
object ActionUi {
  private val LOG = Logger.getInstance(ActionUi::class.java)
  const val PROJECT_PROPERTY = "stubhost.project"

  /** The data of a component: what the DataProviders among it and its parents give, then the project of its window. */
  fun dataContext(component: Component?): DataContext = DataContext { dataId ->
    var c: Component? = component
    var found: Any? = null
    while (c != null && found == null) {
      if (c is DataProvider) {
        found = try { c.getData(dataId) } catch (t: Throwable) { LOG.warn("getData($dataId) failed", t); null }
      }
      if (found == null && c is JComponent) {
        found = try { com.intellij.ide.DataManager.getDataProvider(c)?.getData(dataId) } catch (t: Throwable) { LOG.warn("getData($dataId) failed", t); null }
      }
      if (found == null && c is JComponent) {
        val project = c.getClientProperty(PROJECT_PROPERTY)
        if (project != null && CommonDataKeys.PROJECT.`is`(dataId)) found = project
      }
      c = if (c is JPopupMenu) c.invoker else c.parent
    }
    if (found == null && CommonDataKeys.PROJECT.`is`(dataId)) found = HostProjects.openProjects.singleOrNull()
    found
  }

  fun event(action: AnAction, presentation: Presentation, place: String, component: Component?, input: InputEvent?): AnActionEvent =
    AnActionEvent(input, dataContext(component), place, presentation, ActionManager.getInstance(), input?.modifiersEx ?: 0)

  /** Lets the action update its presentation; false if the update failed. */
  fun update(action: AnAction, presentation: Presentation, place: String, component: Component?): Boolean = try {
    action.update(event(action, presentation, place, component, null))
    true
  }
  catch (t: Throwable) {
    LOG.error("Update of ${action.javaClass.name} failed", t)
    false
  }

  fun perform(action: AnAction, presentation: Presentation, place: String, component: Component?, input: InputEvent?) {
    val event = event(action, presentation, place, component, input)
    try {
      action.update(event)
      if (presentation.isEnabled) action.actionPerformed(event)
    }
    catch (t: Throwable) {
      LOG.error("Action ${action.javaClass.name} failed", t)
    }
  }

  fun children(group: ActionGroup, place: String, component: Component?): List<AnAction> = try {
    group.getChildren(event(group, group.templatePresentation.clone(), place, component, null)).toList()
  }
  catch (t: Throwable) {
    LOG.error("Children of ${group.javaClass.name} failed", t)
    emptyList()
  }

  /** Fills a menu or popup with the visible children of a group, updated now. */
  @JvmOverloads
  fun fillMenu(menu: JComponent, group: ActionGroup, place: String, context: Component?, clear: Boolean = true) {
    if (clear) menu.removeAll()
    var lastWasSeparator = true
    for (child in children(group, place, context)) {
      if (child is Separator) {
        if (!lastWasSeparator) {
          if (menu is JMenu) menu.addSeparator() else menu.add(JPopupMenu.Separator())
          lastWasSeparator = true
        }
        continue
      }
      val presentation = child.templatePresentation.clone()
      if (!update(child, presentation, place, context) || !presentation.isVisible) continue
      if (child is ActionGroup && (child.isPopup || menu !is JMenu && menu !is JPopupMenu)) {
        val sub = JMenu(presentation.text ?: "")
        sub.icon = presentation.icon
        sub.addMenuListener(object : MenuListener {
          override fun menuSelected(e: MenuEvent) = fillMenu(sub, child, place, context)
          override fun menuDeselected(e: MenuEvent) {}
          override fun menuCanceled(e: MenuEvent) {}
        })
        sub.add(JMenuItem("...")) // filled when shown
        menu.add(sub)
      }
      else if (child is ActionGroup) {
        fillMenu(menu, child, place, context, false)
      }
      else {
        addItem(menu, child, place, context)
      }
      lastWasSeparator = false
    }
  }

  private fun addItem(menu: JComponent, action: AnAction, place: String, context: Component?) {
    if (action is Separator) return
    if (action is DumbAwareToggleAction) return addToggleItem(menu, action, place, context)
    val presentation = action.templatePresentation.clone()
    if (!update(action, presentation, place, context) || !presentation.isVisible) return
    // A "new" action needs the mouse event of a click to place its popup; in a menu its group is a submenu instead
    val newGroup = (action as? NewElementAction)?.getPopupGroup(dataContext(context))
    if (newGroup != null) {
      val sub = JMenu(presentation.text ?: "")
      sub.addMenuListener(object : MenuListener {
        override fun menuSelected(e: MenuEvent) = fillMenu(sub, newGroup, place, context)
        override fun menuDeselected(e: MenuEvent) {}
        override fun menuCanceled(e: MenuEvent) {}
      })
      sub.add(JMenuItem("...")) // filled when shown
      menu.add(sub)
      return
    }
    val item = JMenuItem(presentation.text ?: action.javaClass.simpleName, presentation.icon)
    item.isEnabled = presentation.isEnabled
    item.toolTipText = presentation.description
    (action.shortcutSet.shortcuts.firstOrNull() as? KeyboardShortcut)?.let { item.accelerator = it.firstKeyStroke }
    item.addActionListener { perform(action, presentation, place, context, null) }
    menu.add(item)
  }

  /** A toggle action as a check box item, checked while the action is selected. */
  private fun addToggleItem(menu: JComponent, action: DumbAwareToggleAction, place: String, context: Component?) {
    val presentation = action.templatePresentation.clone()
    if (!update(action, presentation, place, context) || !presentation.isVisible) return
    val selected = action.isSelected(event(action, presentation, place, context, null))
    val item = JCheckBoxMenuItem(presentation.text ?: action.javaClass.simpleName, presentation.icon, selected)
    item.isEnabled = presentation.isEnabled
    item.toolTipText = presentation.description
    item.addActionListener { perform(action, presentation, place, context, null) }
    menu.add(item)
  }

  fun createPopupMenu(place: String, group: ActionGroup): ActionPopupMenu = object : ActionPopupMenu {
    private var target: JComponent? = null
    private var filled = emptyList<Component>()
    private val popup = JPopupMenu().also { p ->
      p.addPopupMenuListener(object : PopupMenuListener {
        override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {
          filled.forEach { p.remove(it) }
          val own = p.componentCount
          fillMenu(p, group, place, target ?: p.invoker, false)
          filled = p.components.drop(own)
        }
        override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {}
        override fun popupMenuCanceled(e: PopupMenuEvent) {}
      })
    }

    override fun getComponent(): JPopupMenu = popup
    override fun getPlace(): String = place
    override fun getActionGroup(): ActionGroup = group
    override fun setTargetComponent(component: JComponent) {
      target = component
    }
  }

  fun showGroupPopup(group: ActionGroup, place: String, component: JComponent) {
    val popup = JPopupMenu()
    fillMenu(popup, group, place, component)
    popup.show(component, 0, component.height)
  }

  fun createToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar = HostToolbar(place, group, horizontal)

  fun bindShortcuts(action: AnAction, shortcuts: ShortcutSet, component: JComponent) {
    for (shortcut in shortcuts.shortcuts) {
      if (shortcut !is KeyboardShortcut) continue
      val key = "action:" + System.identityHashCode(action) + ":" + shortcut.firstKeyStroke
      component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shortcut.firstKeyStroke, key)
      component.actionMap.put(key, object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) =
          perform(action, action.templatePresentation.clone(), "keyboard shortcut", component, null)
      })
    }
  }

  fun unbindShortcuts(action: AnAction, component: JComponent) {
    val prefix = "action:" + System.identityHashCode(action) + ":"
    val inputs = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
    inputs.keys()?.filter { (inputs.get(it) as? String)?.startsWith(prefix) == true }?.forEach { inputs.remove(it) }
  }
}

/** A toolbar: a panel of ActionButtons and custom components, refreshed twice a second while it shows. */
class HostToolbar(private val place: String, private val group: ActionGroup, horizontal: Boolean) : ActionToolbar {
  private val panel = JPanel()
  private var target: JComponent? = null
  private var layoutPolicy = ActionToolbar.NOWRAP_LAYOUT_POLICY
  private var orientation = SwingConstants.HORIZONTAL
  private var minimumButtonSize: Dimension = ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE
  private var shown: List<AnAction> = emptyList()
  private val customComponents = HashMap<AnAction, Pair<JComponent, Presentation>>()
  private val buttons = HashMap<AnAction, ActionButton>()
  private val timer = Timer(500) { if (panel.isShowing) refresh() }

  init {
    setOrientation(if (horizontal) SwingConstants.HORIZONTAL else SwingConstants.VERTICAL)
    panel.isOpaque = false
    com.intellij.ide.DataManager.registerDataProvider(panel) { dataId -> target?.let { ActionUi.dataContext(it).getData(dataId) } }
    panel.addHierarchyListener {
      if (panel.isShowing) {
        refresh()
        timer.start()
      }
      else timer.stop()
    }
    refresh()
  }

  override fun getComponent(): JComponent = panel
  override fun getPlace(): String = place
  override fun getActionGroup(): ActionGroup = group
  override fun setTargetComponent(component: JComponent?) {
    target = component
  }

  override fun getTargetComponent(): JComponent? = target
  override fun getLayoutPolicy(): Int = layoutPolicy
  override fun setLayoutPolicy(layoutPolicy: Int) {
    this.layoutPolicy = layoutPolicy
    setOrientation(orientation)
  }

  override fun setOrientation(orientation: Int) {
    this.orientation = orientation
    panel.layout = when {
      orientation != SwingConstants.HORIZONTAL -> BoxLayout(panel, BoxLayout.Y_AXIS)
      // Only the no-wrap policy gets a single row here. Every other policy, the auto one included,
      // wraps in a FlowLayout, unlike IntelliJ, whose auto layout policy keeps one row and moves
      // the actions that do not fit into a popup behind an overflow button.
      layoutPolicy == ActionToolbar.NOWRAP_LAYOUT_POLICY -> OneRowLayout()
      else -> FlowLayout(FlowLayout.LEFT, 2, 0)
    }
    panel.revalidate()
  }

  /** One row, left to right at preferred widths; a row too wide for the toolbar shrinks its components towards their minimum widths. */
  private class OneRowLayout : LayoutManager {
    private val gap = 2

    override fun addLayoutComponent(name: String?, comp: Component) {}
    override fun removeLayoutComponent(comp: Component) {}
    override fun preferredLayoutSize(parent: Container) = size(parent) { it.preferredSize }
    override fun minimumLayoutSize(parent: Container) = size(parent) { it.minimumSize }

    private fun size(parent: Container, of: (Component) -> Dimension): Dimension {
      val shown = parent.components.filter { it.isVisible }
      val insets = parent.insets
      return Dimension(shown.sumOf { of(it).width } + gap * maxOf(shown.size - 1, 0) + insets.left + insets.right,
                       (shown.maxOfOrNull { of(it).height } ?: 0) + insets.top + insets.bottom)
    }

    override fun layoutContainer(parent: Container) {
      val shown = parent.components.filter { it.isVisible }
      val insets = parent.insets
      val width = parent.width - insets.left - insets.right - gap * maxOf(shown.size - 1, 0)
      val height = parent.height - insets.top - insets.bottom
      val preferred = shown.sumOf { it.preferredSize.width }
      val minimum = shown.sumOf { it.minimumSize.width }
      val share = if (preferred <= width || preferred == minimum) 1.0 else maxOf(width - minimum, 0).toDouble() / (preferred - minimum)
      var x = insets.left
      for (c in shown) {
        val w = c.minimumSize.width + ((c.preferredSize.width - c.minimumSize.width) * minOf(share, 1.0)).toInt()
        val h = minOf(c.preferredSize.height, height)
        c.setBounds(x, insets.top + (height - h) / 2, w, h)
        x += w + gap
      }
    }
  }

  override fun setMinimumButtonSize(size: Dimension) {
    minimumButtonSize = size
  }

  /**
   * Empty in this stub: the argument is ignored and no room is kept for an overflow icon, unlike
   * IntelliJ, where this decides whether the toolbar reserves space for the icon that opens its
   * hidden actions.
   */
  override fun setReservePlaceAutoPopupIcon(reserve: Boolean) {}

  override fun updateActionsImmediately() {
    if (SwingUtilities.isEventDispatchThread()) refresh() else SwingUtilities.invokeLater { refresh() }
  }

  override fun getActions(): List<AnAction> = ActionUi.children(group, place, target ?: panel)

  private fun refresh() {
    val context: Component = target ?: panel
    val actions = flatten(group, context)
    val visible = actions.filter { action ->
      when (action) {
        is Separator -> true
        is CustomComponentAction -> {
          val (component, presentation) = customComponents.getOrPut(action) {
            val p = action.templatePresentation.clone()
            action.createCustomComponent(p, place) to p
          }
          ActionUi.update(action, presentation, place, context)
          action.updateCustomComponent(component, presentation)
          presentation.isVisible
        }
        else -> {
          val button = buttons.getOrPut(action) { ActionButton(action, null, place, minimumButtonSize) }
          ActionUi.update(action, button.presentation, place, context)
          button.presentation.isVisible
        }
      }
    }
    if (visible == shown) return
    shown = visible
    panel.removeAll()
    for (action in visible) {
      when (action) {
        is Separator -> panel.add(JSeparator(if (panel.layout is FlowLayout) SwingConstants.VERTICAL else SwingConstants.HORIZONTAL).apply {
          preferredSize = Dimension(6, 20)
        })
        is CustomComponentAction -> panel.add(customComponents[action]!!.first)
        else -> panel.add(buttons[action]!!)
      }
    }
    panel.revalidate()
    panel.repaint()
  }

  private fun flatten(group: ActionGroup, context: Component): List<AnAction> =
    ActionUi.children(group, place, context).flatMap { if (it is ActionGroup && !it.isPopup && it !is CustomComponentAction) flatten(it, context) else listOf(it) }
}
