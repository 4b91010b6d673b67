// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.IconManager
import org.w3c.dom.Element
import java.util.ResourceBundle
import javax.swing.KeyStroke

/** Registers plugin.xml's actions and groups with the ActionManager. */
object PluginRegistrar {
  private val LOG = Logger.getInstance(PluginRegistrar::class.java)

  /** Groups of the host's own menus that plugin.xml may add to, with the menu title each one gets. */
  val platformMenus = linkedMapOf("FileMenu" to "File", "EditMenu" to "Edit", "ViewMenu" to "View", "CodeMenu" to "Code", "RunMenu" to "Run",
                                  "ToolsMenu" to "Tools", "WindowMenu" to "Window", "HelpMenu" to "Help")

  /** Ids of the groups plugin.xml adds to groups it does not define itself (host groups such as menus and popups). */
  val hostGroupIds = linkedSetOf<String>()

  /** Ids of every action and group registered from plugin.xml, in order. */
  val registeredIds = mutableListOf<String>()

  private class Placement(val groupId: String, val actionId: String, val anchor: String?, val relativeTo: String?)

  fun registerActions(plugin: PluginDescriptor) {
    registeredIds.clear()
    hostGroupIds.clear()
    val placements = mutableListOf<Placement>()
    val manager = ActionManager.getInstance()
    for (actions in plugin.actionElements) {
      val bundle = actions.getAttribute("resource-bundle").ifEmpty { null }?.let {
        try { ResourceBundle.getBundle(it, java.util.Locale.ROOT, PluginRegistrar::class.java.classLoader) } catch (e: Exception) { null }
      }
      for (element in actions.childElements()) register(element, null, manager, bundle, placements)
    }
    for (p in placements) {
      val action = manager.getAction(p.actionId) ?: continue
      var group = manager.getAction(p.groupId)
      if (group == null) {
        // An add-to-group whose group-id is not registered makes a new host group under that id.
        // IntelliJ does not create groups for unknown ids; it reports the missing group instead.
        group = DefaultActionGroup(platformMenus[p.groupId] ?: p.groupId, true)
        manager.registerAction(p.groupId, group)
        hostGroupIds.add(p.groupId)
      }
      if (group !is DefaultActionGroup) {
        LOG.warn("Cannot add ${p.actionId} to ${p.groupId}: not a DefaultActionGroup")
        continue
      }
      val anchor = when (p.anchor?.lowercase()) {
        "first" -> Anchor.FIRST
        "before" -> Anchor.BEFORE
        "after" -> Anchor.AFTER
        else -> Anchor.LAST
      }
      group.add(action, Constraints(anchor, p.relativeTo))
    }
  }

  private fun register(element: Element, parent: DefaultActionGroup?, manager: ActionManager, bundle: ResourceBundle?,
                       placements: MutableList<Placement>) {
    when (element.tagName) {
      "separator" -> parent?.add(Separator.create(element.getAttribute("text").ifEmpty { null }))
      "reference" -> {
        val ref = element.getAttribute("ref").ifEmpty { element.getAttribute("id") }
        if (parent != null) manager.getAction(ref)?.let { parent.add(it) }
        element.childElements().filter { it.tagName == "add-to-group" }.forEach {
          placements.add(Placement(it.getAttribute("group-id"), ref, it.getAttribute("anchor").ifEmpty { null },
                                   it.getAttribute("relative-to-action").ifEmpty { null }))
        }
      }
      "action", "group" -> {
        val id = element.getAttribute("id").ifEmpty { element.getAttribute("class") }
        val className = element.getAttribute("class").ifEmpty { null }
        val action: AnAction = try {
          // An `<action>` without a class attribute becomes an empty DefaultActionGroup here.
          // IntelliJ requires a class for an action.
          if (className == null) DefaultActionGroup()
          else ServiceContainer.instantiate(Class.forName(className, true, PluginRegistrar::class.java.classLoader), null) as AnAction
        }
        catch (t: Throwable) {
          LOG.error("Cannot create action $id ($className)", t)
          return
        }
        val presentation = action.templatePresentation
        (element.getAttribute("text").ifEmpty { null } ?: bundle?.stringOrNull("${element.tagName}.$id.text"))?.let { presentation.text = it }
        (element.getAttribute("description").ifEmpty { null } ?: bundle?.stringOrNull("${element.tagName}.$id.description"))
          ?.let { presentation.description = it }
        element.getAttribute("icon").ifEmpty { null }?.let { presentation.icon = IconManager.getInstance().getIcon(it, action.javaClass) }
        if (action is ActionGroup && element.getAttribute("popup") == "true") action.isPopup = true
        // Only first-keystroke is read, and the shortcut goes straight onto the action. IntelliJ
        // registers keyboard-shortcut entries in the keymap named by their keymap attribute and
        // also supports second-keystroke.
        val shortcuts = element.childElements().filter { it.tagName == "keyboard-shortcut" }
          .mapNotNull { KeyStroke.getKeyStroke(it.getAttribute("first-keystroke").replace("ctrl", "control")) }
          .map { KeyboardShortcut(it, null) }
        if (shortcuts.isNotEmpty()) action.shortcutSet = CustomShortcutSet(*shortcuts.toTypedArray())
        manager.registerAction(id, action)
        registeredIds.add(id)
        parent?.add(action)
        for (child in element.childElements()) {
          when (child.tagName) {
            "add-to-group" -> placements.add(Placement(child.getAttribute("group-id"), id, child.getAttribute("anchor").ifEmpty { null },
                                                       child.getAttribute("relative-to-action").ifEmpty { null }))
            "action", "group", "separator", "reference" ->
              if (action is DefaultActionGroup) register(child, action, manager, bundle, placements)
              else LOG.warn("Group $id is no DefaultActionGroup; its child <${child.tagName}> is left out")
          }
        }
      }
    }
  }

  private fun ResourceBundle.stringOrNull(key: String): String? = if (containsKey(key)) getString(key) else null
}
