/*
 * Drives the main tool window's file pane over local folder connections opened in a PaneFixture.
 * It works the pane through actions, popup menus, dialogs, drag and drop, and the clipboard.
 * Answers and inputs to dialogs are scripted through Messages.testAnswers and Messages.testInputs.
 * What was shown is read back from Messages.shown and Notifications.Bus.shown. Swing state is read
 * and changed on the event thread through onEdt, and effects that come later are awaited with
 * waitFor, on disk or in the UI. Small helpers find dialogs by title, walk component trees, open a
 * popup's submenu, update an action without running it and read the clipboard.
 */
package com.jetbrains.bigdatatools.common.rfs

import com.intellij.notification.Notifications
import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.stubhost.ActionUi
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.rfs.draganddrop.EditorTabbedContainerTransferHandler
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTreeTableViewerEditor
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsActionPlaces
import com.jetbrains.bigdatatools.common.rfs.projectview.toolwindow.BigDataToolWindowController
import com.jetbrains.bigdatatools.common.rfs.search.ui.BdtSearchPanel
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.common.util.ConnectionUtil
import java.awt.Container
import java.awt.Toolkit
import java.awt.Window
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent
import java.io.File
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.JTextField
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.event.MenuEvent
import javax.swing.text.JTextComponent
import javax.swing.tree.TreePath
import java.util.function.Function
import kotlin.concurrent.thread
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The main tool window's pane actions, run by id as plugin.xml registers them.
 */
class RfsPaneActionsTest {
  /**
   * Runs after every test, so a scripted answer cannot carry over into the next one.
   */
  @AfterTest
  fun resetAnswers() {
    Messages.testAnswers = null
  }

  @Test
  fun deleteAsksThenRunsTask() {
    val folder = LocalFolder()
    folder.file("d/x.txt")
    folder.file("keep.txt")
    PaneFixture(folder).use { f ->
      // A folder with its own child selected: the child is not deleted a second time
      f.select(folder to "d/", folder to "d/x.txt")
      // Cancel comes first: the question is asked, but nothing on disk changes.
      Messages.testAnswers = Function { Messages.CANCEL }
      // The value perform returns carries isEnabled and isVisible, which this test and later ones
      // check.
      assertTrue(f.perform("BigDataTools.Rfs.Delete").isEnabled)
      assertTrue(File(folder.root, "d/x.txt").exists())
      // The question names only d. x.txt, selected inside it, is left out.
      assertEquals("Delete d?", Messages.shown.last())
      // Answered OK this time, so the delete task runs.
      Messages.testAnswers = Function { Messages.OK }
      f.perform("BigDataTools.Rfs.Delete")
      // The delete runs as a task, so its end is awaited on disk.
      waitFor("delete") { !File(folder.root, "d").exists() }
      assertTrue(File(folder.root, "keep.txt").exists())
      // A delete that succeeds shows no notification titled Delete.
      assertTrue(Notifications.Bus.shown.none { it.title == "Delete" })
      // A file gone meanwhile: the task reports it in one error notification
      // (again until the question is asked: the listing refreshed after the first delete may drop the selected file)
      val gone = File(folder.root, "gone.txt")
      // Each attempt creates the file, selects it, removes it from disk and runs the action. The
      // loop ends once the question names gone.txt, which shows the selection still held the
      // vanished file.
      waitFor("the question for a file gone meanwhile") {
        folder.file("gone.txt")
        f.select(folder to "gone.txt")
        gone.delete()
        // Messages.shown is only touched under its own lock here, while the action may be adding
        // to it.
        synchronized(Messages.shown) { Messages.shown.clear() }
        f.perform("BigDataTools.Rfs.Delete")
        synchronized(Messages.shown) { Messages.shown.lastOrNull() } == "Delete gone.txt?"
      }
      waitFor("error notification") { Notifications.Bus.shown.any { it.title == "Delete" } }
      // Exactly one Delete notification, and its text starts with the missing file's disk path.
      assertTrue(Notifications.Bus.shown.single { it.title == "Delete" }.content.startsWith(gone.path))
      // The connection itself (mount) can't be deleted
      f.select(folder to "")
      // On the mount node the delete action is hidden, not just disabled.
      assertFalse(f.perform("BigDataTools.Rfs.Delete").isVisible)
    }
  }

  @Test
  fun newSubmenuCreatesFolder() {
    val folder = LocalFolder()
    folder.file("docs/readme.txt")
    PaneFixture(folder).use { f ->
      f.select(folder to "docs/")
      // Opening the New submenu builds its items: Directory, then File.
      val items = submenu(f.popup(), "New")
      assertEquals(listOf("Directory", "File"), items.map { it.text })
      // invokeLater because the click opens a modal dialog, which would block a synchronous
      // event-thread call.
      SwingUtilities.invokeLater { items.first().doClick() }
      waitFor("dialog") { onEdt { dialog("New Directory") } != null }
      onEdt {
        val dialog = dialog("New Directory")!!
        all(dialog).filterIsInstance<JTextField>().single().text = "sub"
        // The dialog's only text field gets the name sub, which is created inside the selected
        // docs/.
        all(dialog).filterIsInstance<JButton>().single { it.text == "OK" }.doClick()
      }
      waitFor("folder") { File(folder.root, "docs/sub").isDirectory }
    }
  }

  @Test
  fun folderKeepsActionsAfterChangeInside() {
    val folder = LocalFolder()
    folder.file("docs/readme.txt")
    PaneFixture(folder).use { f ->
      val driver = f.driver(folder)
      f.select(folder to "docs/")
      // The child is created through the driver while docs/ stays selected.
      assertTrue(driver.mkdir(folder.path("docs/sub/")).isSuccess)
      // Each of these actions must stay enabled in the pane's popup after the change. $Copy is the
      // platform's copy action.
      for (id in listOf("BigDataTools.Rfs.Cut", "\$Copy", "BigDataTools.Rfs.Move", "BigDataTools.Rfs.Delete", "BigDataTools.Rfs.EditSource")) {
        assertTrue(update(id, RfsActionPlaces.RFS_PANE_POPUP, f).isEnabled, id)
      }
      // The same for the connection itself after a change at its top
      f.select(folder to "")
      // After a folder is added at the connection's top, with the mount node selected, Mkdir must
      // stay enabled.
      assertTrue(driver.mkdir(folder.path("top/")).isSuccess)
      assertTrue(update("BigDataTools.Rfs.Mkdir", RfsActionPlaces.RFS_PANE_POPUP, f).isEnabled)
    }
  }

  @Test
  fun treeReadsChildrenChangedOnAnotherThreadOnlyAfterTheEvent() {
    val folder = LocalFolder()
    folder.file("a.txt")
    folder.file("b.txt")
    PaneFixture(folder).use { f ->
      val model = f.pane.treeModel
      val mount = f.treePath(folder, "").lastPathComponent
      // Waits until the model shows both files.
      waitFor("listing") { onEdt { model.getChildCount(mount) } == 2 }
      // Everything inside this block runs as one event-thread task, so no tree event can be
      // handled until it ends.
      onEdt {
        // While the event thread is busy, a refresh on another thread drops b.txt from the cache
        thread {
          File(folder.root, "b.txt").delete()
          f.driver(folder).fileInfoManager.refreshFiles(folder.path(""))
        }.join()
        // The model still reports 2 children and still has a child at index 1. It keeps its own
        // view until the change event is handled on the event thread.
        assertEquals(2, model.getChildCount(mount))
        assertNotNull(model.getChild(mount, 1))
      }
      // Once the event thread is free, the model catches up to the one file left.
      waitFor("change") { onEdt { model.getChildCount(mount) } == 1 }
    }
  }

  @Test
  fun folderReloadKeepsTheCachedInfosUntilTheReloadedOnesReplaceThem() {
    val folder = LocalFolder()
    // d/ holds a.txt, old.txt and a subfolder sub containing b.txt.
    listOf("d/a.txt", "d/old.txt", "d/sub/b.txt").forEach { folder.file(it) }
    val manager = folder.driver.fileInfoManager
    // The root, d/ and d/sub/ are listed first, so the cache holds infos the reload can keep or
    // replace.
    listOf("", "d/", "d/sub/").forEach { manager.getChildrenResult(folder.path(it), true) }
    // The cached FileInfo at a path, or null when nothing is cached there or the cached entry has
    // no result.
    fun cached(path: String) = manager.getCachedFileInfo(folder.path(path))?.result
    val readWhileReloading = mutableListOf<FileInfo?>()
    // Each time d/ is reported loaded, records what the cache holds for a.txt and sub/b.txt at
    // that moment.
    manager.addListener(object : DriverRfsListener {
      override fun fileInfoLoaded(path: RfsPath, fileInfo: SafeResult<FileInfo>) {
        if (path == folder.path("d/")) readWhileReloading += listOf(cached("d/a.txt"), cached("d/sub/b.txt"))
      }
    })
    File(folder.root, "d/old.txt").delete()
    folder.file("d/sub/c.txt")
    // Reloads d/ after old.txt was removed and c.txt was added under sub/.
    manager.refreshFiles(folder.path("d/"))
    // Two non-null infos were recorded, so a.txt and sub/b.txt were still cached while d/'s load
    // was being reported.
    assertEquals(2, readWhileReloading.filterNotNull().size)
    // The deleted file's info is gone after the reload.
    assertNull(cached("d/old.txt"))
    // A listing below the folder is read as it was until it is asked for again, and then loaded anew
    assertEquals(listOf("b.txt"), manager.getCachedChildren(folder.path("d/sub/"))!!.resultOrThrow().fileInfos!!.map { it.name })
    // A fresh listing of d/sub/ includes c.txt. The names are sorted so that only the set of names
    // is compared.
    assertEquals(listOf("b.txt", "c.txt"), folder.driver.listStatus(folder.path("d/sub/")).resultOrThrow().fileInfos!!.map { it.name }.sorted())
  }

  @Test
  fun cutAndMoveAreLabelled() {
    val folder = LocalFolder()
    folder.file("m.txt")
    PaneFixture(folder).use { f ->
      f.select(folder to "m.txt")
      val popup = f.popup()
      // Only the popup's top-level items are checked, and Cut must be among them.
      val items = onEdt { popup.components.filterIsInstance<JMenuItem>() }
      assertTrue(items.any { it.text == "Cut" }, items.map { it.text }.toString())
      // Move/Rename... opens a modal dialog, so it is clicked through invokeLater.
      SwingUtilities.invokeLater { items.single { it.text == "Move/Rename..." }.doClick() }
      waitFor("move dialog") { onEdt { dialog("Move") } != null }
      // Sends the window-closing event the title bar's close button would send. The dialog must go
      // away and m.txt must stay where it is.
      onEdt { dialog("Move")!!.let { it.dispatchEvent(WindowEvent(it, WindowEvent.WINDOW_CLOSING)) } }
      waitFor("dialog closed") { onEdt { dialog("Move") } == null }
      assertTrue(File(folder.root, "m.txt").exists())
    }
  }

  /**
   * The showing dialog with this title, or null when none or more than one matches.
   */
  private fun dialog(title: String) = Window.getWindows().filterIsInstance<JDialog>().singleOrNull { it.isShowing && it.title == title }

  @Test
  fun showFileInfoDialog() {
    val folder = LocalFolder()
    // Five bytes of content, so the size shown starts with 5.
    folder.file("info.txt", "12345")
    PaneFixture(folder).use { f ->
      f.select(folder to "info.txt")
      f.perform("BigDataTools.Rfs.ShowFileInfo")
      // The dialog is looked up without waiting, so it must be showing by the time perform
      // returns.
      val dialog = onEdt { Window.getWindows().filterIsInstance<JDialog>().single { it.isShowing && it.title == "Info: info.txt" } }
      // The texts are read before the dialog is disposed.
      val texts = onEdt { texts(dialog.contentPane) }
      onEdt { dialog.dispose() }
      // The dialog shows both the file name and the file's full disk path.
      assertTrue("info.txt" in texts && File(folder.root, "info.txt").path in texts, texts.toString())
      assertTrue(texts.any { it.startsWith("5") }, texts.toString())
    }
  }

  @Test
  fun fullTextSearchListsMatches() {
    val folder = LocalFolder()
    folder.file("logs/app.log")
    PaneFixture(folder).use { f ->
      f.select(folder to "")
      assertTrue(f.perform("BigDataTools.Rfs.FullTextSearch").isEnabled)
      // The search dialog is the showing dialog that contains a BdtSearchPanel.
      val dialog = onEdt { Window.getWindows().filterIsInstance<JDialog>().single { it.isShowing && all(it).any { c -> c is BdtSearchPanel } } }
      val panel = onEdt { all(dialog).filterIsInstance<BdtSearchPanel>().single() }
      val field = onEdt { all(panel).filterIsInstance<JTextField>().single() }
      // The field starts with the selected node's path, whose search is awaited before typing
      waitFor("first search") { onEdt { panel.infoLabel.text.isNotEmpty() } }
      // The last part of the path is a prefix of the names in its folder
      onEdt { field.text = "logs/ap" }
      // The matches are read from the panel's model as connection paths, and logs/app.log must be
      // the only one.
      waitFor("match") { onEdt { (0 until panel.model.size).map { panel.model.getElementAt(it).rfsPath.stringRepresentation() } } == listOf("logs/app.log") }
      // No match: the list empties and says so
      onEdt { field.document.insertString(7, "x", null) }
      waitFor("no match") { onEdt { panel.infoLabel.text } == "No matches" }
      assertEquals(0, onEdt { panel.model.size })
      // For the same empty result, the info label and the list's empty text each carry their own
      // message.
      assertEquals("Nothing found", onEdt { panel.searchList.emptyText.text })
      onEdt { dialog.dispatchEvent(WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)) }
      // The dialog must be hidden right after the closing event is dispatched.
      assertFalse(onEdt { dialog.isShowing })
    }
  }

  /**
   * Every component under c in pre-order: each component, then everything inside it.
   */
  private fun all(c: Container): List<java.awt.Component> = c.components.flatMap { listOf(it) + ((it as? Container)?.let(::all) ?: emptyList()) }

  /**
   * Texts of labels and text components below c, in component order. Those components are read but
   * not searched inside; other containers are searched recursively.
   */
  private fun texts(c: Container): List<String> = c.components.flatMap {
    when (it) {
      is JLabel -> listOf(it.text)
      is JTextComponent -> listOf(it.text)
      is Container -> texts(it)
      else -> emptyList()
    }
  }

  @Test
  fun copyPathForms() {
    val folder = LocalFolder()
    folder.file("dir/a.txt")
    PaneFixture(folder).use { f ->
      f.select(folder to "dir/a.txt")
      f.perform("BigDataTools.Rfs.CopyFilePath")
      // For a local connection, CopyFilePath copies the file's path on disk.
      assertEquals(File(folder.root, "dir/a.txt").path, clipboard())
      f.perform("BigDataTools.Rfs.CopyAbsolutePath")
      // CopyAbsolutePath copies the path from the connection's root, with a leading slash.
      assertEquals("/dir/a.txt", clipboard())
      // The key form is for bucket storages only
      assertFalse(f.perform("BigDataTools.Rfs.CopyKeyPath").isVisible)
      // With two nodes selected, the single-path copy is hidden.
      f.select(folder to "dir/a.txt", folder to "dir/")
      assertFalse(f.perform("BigDataTools.Rfs.CopyFilePath").isVisible)
    }
  }

  @Test
  fun copyPathSubmenuOfThePopupCopiesTheFullPath() {
    val folder = LocalFolder()
    folder.file("dir/a.txt")
    PaneFixture(folder).use { f ->
      f.select(folder to "dir/a.txt")
      val popup = f.popup()
      // a group of one storage that shows nothing here
      assertTrue(onEdt { popup.components.filterIsInstance<JMenuItem>().none { it.text in listOf("Tencent COS", "Change Storage Class...") } })
      // The Full Path item in the Copy Path submenu copies the same disk path as CopyFilePath.
      val fullPath = submenu(popup, "Copy Path").single { it.text == "Full Path" }
      onEdt { fullPath.doClick() }
      assertEquals(File(folder.root, "dir/a.txt").path, clipboard())
    }
  }

  /** The items of the popup's submenu [text], as opening it fills them. */
  private fun submenu(popup: JPopupMenu, text: String): List<JMenuItem> = onEdt {
    // The submenu is found by its text, and exactly one must match.
    val menu = popup.components.filterIsInstance<JMenu>().single { it.text == text }
    // Fires menuSelected on each listener without showing the menu, so the items are built with no
    // visible popup.
    menu.menuListeners.forEach { it.menuSelected(MenuEvent(menu)) }
    menu.menuComponents.filterIsInstance<JMenuItem>()
  }

  /**
   * Reads the system clipboard as text. getData throws if the clipboard holds no string.
   */
  private fun clipboard() = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as String

  @Test
  fun copyPasteAndDragBetweenConnections() {
    val from = LocalFolder("from")
    val to = LocalFolder("to")
    from.file("x.txt", "payload")
    from.file("y.txt", "dragged")
    to.file("in/old.txt")
    PaneFixture(from, to).use { f ->
      f.select(from to "x.txt")
      // Copies x.txt, which stays in place, as the check after the paste shows.
      f.perform("\$Copy")
      f.select(to to "in/")
      // Pasting into in/ of the other connection must be enabled.
      assertTrue(f.perform("\$Paste").isEnabled)
      // Waits for a file that is not empty, so a file still being written is not read too early.
      waitFor("paste") { File(to.root, "in/x.txt").let { it.isFile && it.length() > 0 } }
      assertEquals("payload", File(to.root, "in/x.txt").readText())
      assertTrue(File(from.root, "x.txt").exists())
      // Drag y.txt onto the folder of the other connection; the copy dialog asks for the target
      val source = f.treePath(from, "y.txt")
      val target = f.treePath(to, "in/")
      // The pane is shown in a frame of its own, so the tree has on-screen bounds and a screen
      // location for the mouse events.
      val frame = onEdt { JFrame().apply { contentPane.add(f.pane.component); setSize(400, 600); isVisible = true } }
      try {
        // The copy dialog's input is answered with in/z.txt, so the drop writes under a new name.
        Messages.testInputs = Function { "in/z.txt" }
        onEdt {
          val tree = f.pane.tree
          // Both parents are expanded so the source and target rows exist and getPathBounds
          // returns their rectangles.
          tree.expandPath(target.parentPath)
          tree.expandPath(source.parentPath)
          // Dispatches a left-button event 5 pixels inside the row's bounds, with screen
          // coordinates to match.
          fun mouse(id: Int, path: TreePath) {
            val r = tree.getPathBounds(path)!!
            val screen = tree.locationOnScreen
            tree.dispatchEvent(MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5,
                                          screen.x + r.x + 5, screen.y + r.y + 5, 1, false, MouseEvent.BUTTON1))
          }
          // Pressing on y.txt, dragging to in/ and releasing there gives the tree a drag followed
          // by a drop on the target.
          mouse(MouseEvent.MOUSE_PRESSED, source)
          mouse(MouseEvent.MOUSE_DRAGGED, target)
          mouse(MouseEvent.MOUSE_RELEASED, target)
        }
        waitFor("drop") { File(to.root, "in/z.txt").let { it.isFile && it.length() > 0 } }
        assertEquals("dragged", File(to.root, "in/z.txt").readText())
      }
      finally {
        // The scripted input and the frame are removed even if the drop failed.
        Messages.testInputs = null
        onEdt { frame.dispose() }
      }
    }
  }

  @Test
  fun dropOntoEditorTabsOpensFile() {
    val folder = LocalFolder()
    folder.file("drop.txt", "dropped")
    PaneFixture(folder).use { f ->
      // A tree drag carries the dragged tree paths as an in-JVM object reference
      val flavor = DataFlavor("application/x-java-jvm-local-objectref")
      // The payload is the array of tree paths, returned for whatever flavor is asked for.
      val paths = arrayOf(f.treePath(folder, "drop.txt"))
      val dragged = object : Transferable {
        override fun getTransferDataFlavors() = arrayOf(flavor)
        override fun isDataFlavorSupported(flavor: DataFlavor) = flavor in transferDataFlavors
        override fun getTransferData(flavor: DataFlavor): Any = paths
      }
      val editors = FileEditorManager.getInstance(f.project)
      // The current window of the only splitter holds the editor tabs the handler is built for.
      val window = (editors as FileEditorManagerImpl).allSplitters.single().currentWindow!!
      val tabs = window.tabbedPane.component
      val handler = EditorTabbedContainerTransferHandler(window)
      // canImport must accept the offered flavors, and importData must then report success.
      assertTrue(onEdt { handler.canImport(tabs, dragged.transferDataFlavors) && handler.importData(tabs, dragged) })
      // The dropped file opens in a decorated text editor whose document reads "dropped".
      waitFor("editor") {
        onEdt { editors.allEditors.filterIsInstance<BdiDecoratableEditor>().any { (it.delegate as? TextEditor)?.editor?.document?.text == "dropped" } }
      }
    }
  }

  @Test
  fun folderOpensInViewerTabAndLocalFileShowsInFileManager() {
    val folder = LocalFolder()
    folder.file("d/x.txt")
    folder.file("d/sub/y.txt")
    PaneFixture(folder).use { f ->
      f.select(folder to "d/")
      // On a folder, EditSource opens a tree-table viewer tab rather than a text editor.
      f.perform("BigDataTools.Rfs.EditSource")
      fun viewer() = onEdt { FileEditorManager.getInstance(f.project).allEditors.filterIsInstance<RfsTreeTableViewerEditor>().singleOrNull() }
      waitFor("viewer tab") { viewer() != null }
      val viewer = viewer()!!
      val tree = onEdt { all(viewer.component).filterIsInstance<JTree>().first() }
      // The names of the driver nodes on all visible rows, or null for a row without one.
      fun rows() = onEdt { (0 until tree.rowCount).map { DriverRfsTreeUtil.getLastDriverNode(tree.getPathForRow(it))?.rfsPath?.name } }
      waitFor("viewer rows") { rows().contains("x.txt") }
      // A row selected in the viewer stays selected when a folder is expanded.
      val (x, sub) = rows().let { it.indexOf("x.txt") to it.indexOf("sub") }
      // Expanding sub adds rows, which can shift row indices. The selection must still point at
      // x.txt afterwards.
      onEdt { tree.setSelectionRow(x); tree.expandRow(sub) }
      assertEquals("x.txt", onEdt { tree.selectionPath?.let { DriverRfsTreeUtil.getLastDriverNode(it) }?.rfsPath?.name })
      f.select(folder to "d/x.txt")
      // For a local connection the file shown in the file manager is the disk file behind d/x.txt.
      f.perform("BigDataTools.Rfs.ShowInFileManager")
      assertEquals(File(folder.root, "d/x.txt"), RevealFileAction.revealed.last())
    }
  }

  @Test
  fun openSettingsShownOnToolbarAlways() {
    PaneFixture().use { f ->
      assertEquals(0, onEdt { f.pane.tree.rowCount })
      assertTrue(f.pane.tree.emptyText.text.isNotEmpty())
      // On the toolbar, the refresh action is hidden when there is no connection, while Open
      // Settings stays visible.
      assertFalse(update("BigDataTools.Rfs.RefreshConnection", "BigDataToolWindow", f).isVisible)
      assertTrue(update("BigDataTools.Rfs.OpenSettings", "BigDataToolWindow", f).isVisible)
      // In the popup menu only on a connection
      val popup = update("BigDataTools.Rfs.OpenSettings", RfsActionPlaces.RFS_PANE_POPUP, f)
      // With no connection selected, the popup place hides Open Settings.
      assertFalse(popup.isVisible)
    }
  }

  /**
   * Updates a copy of the action's template presentation for the given place, with the pane's tree
   * as context, and returns it without running the action.
   */
  private fun update(actionId: String, place: String, f: PaneFixture): Presentation = onEdt {
    val action = ActionManager.getInstance().getAction(actionId)
    action.templatePresentation.clone().also { ActionUi.update(action, it, place, f.pane.tree) }
  }

  @Test
  fun goToConnectionSelectsPath() {
    val folder = LocalFolder()
    folder.file("a/b/c.txt")
    PaneFixture(folder).use { f ->
      val path = folder.path("a/b/c.txt")
      // The jump happens asynchronously, so the tree's selection is polled for.
      ConnectionUtil.goToConnection(f.project, folder.connection.innerId, path)
      val window = ToolWindowManager.getInstance(f.project).getToolWindow("BigDataToolWindow")!!
      waitFor("selection") {
        onEdt {
          // The controller, pane or tree may still be null while the tool window is being set up.
          // The safe calls then make the check false, so the wait keeps polling.
          val tree = BigDataToolWindowController.getInstance(f.project)?.mainPane?.tree
          tree?.selectionPath?.let { DriverRfsTreeUtil.getLastDriverNode(it)?.rfsPath } == path
        }
      }
      // The jump also makes the tool window visible.
      assertTrue(window.isVisible)
    }
  }
}
