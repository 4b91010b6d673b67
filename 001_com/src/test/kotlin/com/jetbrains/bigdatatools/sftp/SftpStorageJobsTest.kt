/*
 * Drives the SFTP connection end to end against an SSH server started through `SftpServer.start`
 * on a temporary directory. It covers connection testing, file jobs through the driver, editing
 * and uploading a remote file, the sudo fallback for an unreadable file, opening an SSH session in
 * a chosen folder, and the viewer's diff, revert and upload. All tests share `server` and
 * `served`, which are set up once before any test and stopped after all of them. Most tests
 * register their connection with `RfsConnectionDataManager` so that `DriverManager` can find its
 * driver, and remove it in `finally`.
 */
package com.jetbrains.bigdatatools.sftp

import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.stubhost.ActionUi
import com.intellij.stubhost.HostEditors
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsActionPlaces
import com.jetbrains.bigdatatools.rfs.projectview.pane.RfsPane
import com.jetbrains.bigdatatools.sftp.rfs.file.SftpFileTypeViewer
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import java.awt.Component
import java.awt.Window
import java.nio.file.attribute.PosixFilePermissions
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JTextArea
import javax.swing.JTextField
import kotlin.concurrent.thread
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.ui.Messages
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.rfs.view.FileTypeViewerManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Container
import java.util.function.Function
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshUiData
import com.jetbrains.bigdatatools.common.rfs.LocalFolder
import com.jetbrains.bigdatatools.common.rfs.context
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTestingSession
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDriver
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionConfigurable
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionData
import com.jetbrains.bigdatatools.sftp.settings.SftpSettingsIds
import org.apache.sshd.server.SshServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.SftpServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SftpStorageJobsTest {
  /**
   * Serves `served` to user "bdt" with password "secret". `connection()` takes its default port
   * from here.
   */
  private lateinit var server: SshServer
  /**
   * The remote root of the default connection. Tests seed and check files here with `java.nio` to
   * see what the driver really did on disk.
   */
  private lateinit var served: Path

  @BeforeAll
  fun startServer() {
    served = Files.createTempDirectory("sftp-test")
    // Port 0 lets the server take any free port, so parallel runs do not collide on a fixed one.
    server = SftpServer.start(0, served, "bdt", "secret", null)
  }

  @AfterAll
  fun stopServer() {
    server.stop(true)
  }

  /**
   * Joins the messages of `t` and all its causes, skipping null messages. For example, a wrapper
   * "failed" whose cause says "Auth fail" gives "failed Auth fail". A null `t` gives an empty
   * string.
   */
  private fun messages(t: Throwable?) = generateSequence(t) { it.cause }.mapNotNull { it.message }.joinToString(" ")

  /**
   * Each call registers a new password-based SSH configuration for the local server with
   * `SshConfigManager`. A connection can only refer to it by id.
   */
  private fun sshConfig(password: String, port: Int) = SshConfig(true).apply {
    host = "127.0.0.1"
    this.port = port
    username = "bdt"
    authType = AuthType.PASSWORD
    this.password = password
  }.also { SshConfigManager.getInstance(null).register(SshUiData(it, true)) }

  /** A blank connection of the SFTP group that plugin.xml registers, on an SSH configuration of the host. */
  private fun connection(password: String = "secret", port: Int = server.port, home: Path = served): SftpConnectionData {
    // `single` throws unless exactly one registered factory has the SFTP group id.
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == SftpSettingsIds.GROUP_ID }
    return (group.createBlankData() as SftpConnectionData).apply {
      name = "test sftp"
      // The password and port reach the connection only through the SSH configuration registered
      // under this id.
      sshId = sshConfig(password, port).id
      // Remote paths such as "jobs/" resolve under this folder, so `jobs/` on the driver is
      // `served/jobs` on disk.
      homePath = home.toString()
    }
  }

  /** Test Connection of the connection's settings page. */
  private fun test(conn: SftpConnectionData): ConnectionStatus {
    val project = ProjectManager.getInstance().defaultProject
    // Filled in by the session's callback. `status!!` below depends on `runTest` having reported
    // before it returns; otherwise it throws.
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    val configurable = conn.createConfigurable(project, ConnectionSettingProviderEP.getConnectionFactories().single {
      it.id == SftpSettingsIds.GROUP_ID
    }) as SftpConnectionConfigurable
    configurable.createConnectionTesting()
      .runTest(ConnectionTestingSession(conn, ModalityState.defaultModalityState(), disposable) { status = it })
    // Disposes whatever the testing session registered on the disposable, whether the test
    // succeeded or failed.
    Disposer.dispose(disposable)
    return status!!
  }

  @Test
  fun testConnectionSucceedsAndRefusesAWrongPassword() {
    assertIs<ConnectionSuccessful>(test(connection()))
    val error = assertIs<ConnectionError>(test(connection(password = "wrong")))
    val message = messages(error.error)
    assertTrue("authentication" in message.lowercase(), message)
  }

  @Test
  fun fileJobs() {
    // Seeds a folder so the root listing has a known entry before any job runs.
    Files.createDirectories(served.resolve("existing"))
    Files.writeString(served.resolve("existing/old.txt"), "old")
    val project = ProjectManager.getInstance().defaultProject
    val conn = connection()
    // The driver is looked up through the registered connection. Without this step `getDriverById`
    // finds nothing for `innerId`.
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val driver = assertIs<SftpDriver>(DriverManager.getDriverById(project, conn.innerId))
      // The connection must report connected before listing or changing files.
      assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
      // Folders appear with a trailing slash, so the check looks for "existing/" and not
      // "existing".
      val top = driver.listStatus(driver.root).resultOrThrow().fileInfos!!.map { it.path.stringRepresentation() }
      assertTrue("existing/" in top, top.toString())

      assertTrue(driver.mkdir(driver.createRfsPath("jobs/")).isSuccess)
      assertTrue(Files.isDirectory(served.resolve("jobs")))
      driver.create(driver.createRfsPath("jobs/empty.txt")).resultOrThrow()
      assertTrue(Files.isRegularFile(served.resolve("jobs/empty.txt")))

      val disk = LocalFolder("sftp-disk")
      // Uploads a local file made in a temporary folder into "jobs/", as a paste from disk would.
      RfsCopyPasteManager.uploadFromDisk(null, listOf(disk.file("up.txt", "hello sftp")), driver.createRfsPath("jobs/"), driver)
      assertEquals("hello sftp", Files.readString(served.resolve("jobs/up.txt")))

      val uploaded = driver.getFileStatus(driver.createRfsPath("jobs/up.txt"), true).resultOrThrow()!!
      // Renames inside one folder. The old name must be gone from disk afterwards.
      uploaded.renameAsync(driver.createRfsPath("jobs/renamed.txt"), false).resultOrThrow().run(context())
      assertFalse(Files.exists(served.resolve("jobs/up.txt")))
      val renamed = driver.getFileStatus(driver.createRfsPath("jobs/renamed.txt"), true).resultOrThrow()!!
      // A rename to another folder acts as a move: the file ends up as existing/moved.txt with its
      // content kept.
      renamed.renameAsync(driver.createRfsPath("existing/moved.txt"), false).resultOrThrow().run(context())
      assertEquals("hello sftp", Files.readString(served.resolve("existing/moved.txt")))

      val moved = driver.getFileStatus(driver.createRfsPath("existing/moved.txt"), true).resultOrThrow()!!
      val target = LocalFolder("sftp-download")
      // Copies the moved file from the SFTP driver into a local folder's driver. The returned list
      // holds errors and must be empty.
      val errors = RfsCopyPasteManager.copyMove(null, listOf(moved), target.driver, target.driver.root, false, null, emptyMap(), context())
      assertEquals(emptyList(), errors)
      assertEquals("hello sftp", File(target.root, "moved.txt").readText())

      // Deletes "jobs/" while it still holds empty.txt, so the folder and its contents must go.
      driver.getFileStatus(driver.createRfsPath("jobs/"), true).resultOrThrow()!!.delete().resultOrThrow()
      assertFalse(Files.exists(served.resolve("jobs")))
    }
    finally {
      // Unregisters the connection even when an assertion failed, so later tests do not see it.
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  /**
   * Collects action buttons at any depth. It does not look inside a button, and it keeps the order
   * of the component tree.
   */
  private fun buttons(c: Container): List<ActionButton> =
    c.components.flatMap { if (it is ActionButton) listOf(it) else if (it is Container) buttons(it) else emptyList() }

  @Test
  fun remoteFileOpensEditsAndUploadsBack() {
    // A fresh config folder keeps the launched IDE from reusing settings of another run.
    System.setProperty("idea.config.path", Files.createTempDirectory("sftp-config").toString())
    Files.writeString(served.resolve("notes.txt"), "hello")
    val conn = connection()
    // `Launcher.start` opens a project window; `finally` closes it and restarts the launcher for
    // later tests.
    val window = Launcher.start(Files.createTempDirectory("sftp-project"))
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val driver = DriverManager.getDriverById(window.project, conn.innerId)!!
      val info = driver.getFileStatus(driver.createRfsPath("notes.txt"), true).resultOrThrow()!!
      FileTypeViewerManager.getInstance(window.project).openViewer(info, true)
      var editor: BdiDecoratableEditor? = null
      // The editor opens asynchronously. The loop checks the open editors on the EDT each time
      // until a decorated editor wrapping a text editor shows up.
      com.jetbrains.bigdatatools.common.rfs.waitFor("editor") {
        Launcher.onEdt {
          editor = FileEditorManager.getInstance(window.project).allEditors.filterIsInstance<BdiDecoratableEditor>()
            .firstOrNull { it.delegate is TextEditor }
        }
        editor != null
      }
      val document = (editor!!.delegate as TextEditor).editor.document
      assertEquals("hello", document.text)
      // Answers YES to any confirmation raised while uploading. It is reset in `finally` so other
      // tests see real dialogs.
      Messages.testAnswers = Function { Messages.YES }
      Launcher.onEdt {
        document.setText("hello sftp editor")
        // The upload button is found by its localized text among the editor's toolbar buttons.
        // `single` fails if it is missing or appears twice.
        val upload = buttons(editor!!.component).single { it.presentation.text == MessagesBundle.message("rfs.editor.upload.title") }
        upload.update()
        upload.doClick()
      }
      // Success means the edited text has reached the server's file on disk.
      com.jetbrains.bigdatatools.common.rfs.waitFor("upload") { Files.readString(served.resolve("notes.txt")) == "hello sftp editor" }
    }
    finally {
      Messages.testAnswers = null
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }

  /**
   * Null when no dialog with this title is showing or when more than one is.
   */
  private fun dialog(title: String) = Window.getWindows().filterIsInstance<JDialog>().singleOrNull { it.isShowing && it.title == title }

  /**
   * Flattens a component tree in pre-order, starting with `c` itself.
   */
  private fun all(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap { all(it) } ?: emptyList())

  @Test
  fun refusedFileIsReadThroughSudo() {
    // The SFTP subsystem runs as nobody, who may not read secret.txt; exec channels (and so sudo) run as this user
    val rights = PosixFilePermissions.fromString("rwxr-xr-x")
    // The folder stays readable by others, so the subsystem's user can list it. Only secret.txt is
    // locked down below.
    val home = Files.createTempDirectory("sftp-sudo", PosixFilePermissions.asFileAttribute(rights))
    Files.writeString(home.resolve("secret.txt"), "top secret")
    Files.setPosixFilePermissions(home.resolve("secret.txt"), PosixFilePermissions.fromString("rw-------"))
    // The connection's custom sudo command: notes each use, then runs sudo
    val log = Files.createTempFile("sudo", ".log")
    val sudo = Files.createTempFile("logging-sudo", "")
    // The script writes "used" to the log on each call and then replaces itself with sudo, passing
    // all arguments on unchanged.
    Files.writeString(sudo, "#!/bin/sh\necho used >> '$log'\nexec sudo \"$@\"\n")
    Files.setPosixFilePermissions(sudo, rights)
    // The extra argument sets the command that serves the SFTP subsystem. Here it runs as nobody,
    // so reading secret.txt through plain SFTP is refused.
    val sudoServer = SftpServer.start(0, home, "bdt", "secret", null, "sudo -u nobody /usr/lib/openssh/sftp-server")
    val conn = connection(port = sudoServer.port, home = home).apply {
      // The custom sudo command takes effect only with `useCustomCommands` on.
      useCustomCommands = true
      customSudoCommand = sudo.toString()
    }
    // This driver is built directly and never registered. It is disposed in `finally` together
    // with its own server.
    val driver = conn.createDriver(null, true) as SftpDriver
    try {
      assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
      val info = driver.getFileStatus(driver.createRfsPath("secret.txt"), true).resultOrThrow()!!
      var text: Result<String>? = null
      // Reading blocks until the sudo dialog is answered, so it runs on its own thread. Any
      // failure is kept in the `Result` and rethrown on the test thread by `getOrThrow`.
      val reader = thread { text = runCatching { info.readStream(0, null).resultOrThrow().use { String(it.readBytes()) } } }
      val title = SftpMessagesBundle.message("dialog.sftp.sudo.suggest.title")
      waitFor("sudo dialog") { onEdt { dialog(title) } != null }
      onEdt {
        // Chooses the button that uses sudo for this read only. The assertions below check the
        // effects of that choice.
        all(dialog(title)!!).filterIsInstance<JButton>()
          .single { it.text == SftpMessagesBundle.message("dialog.sftp.sudo.suggest.answer.once") }.doClick()
      }
      // If the reader is still running after 30 s, `text` stays null and the next line throws.
      reader.join(30_000)
      assertEquals("top secret", text!!.getOrThrow())
      // Once: the connection itself goes on without sudo
      assertFalse(conn.useSudo)
      // The sudo command ran twice: to find the sftp-server in sshd_config, then to run it
      assertEquals(listOf("used", "used"), Files.readAllLines(log))
    }
    finally {
      Disposer.dispose(driver)
      sudoServer.stop(true)
    }
  }

  @Test
  fun sshSessionStartsInTheChosenFolder() {
    val folder = Files.createDirectories(served.resolve("work/dir"))
    val conn = connection()
    val project = HostProjects.openProject(Files.createTempDirectory("sftp-terminal"))
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    // The pane is a Swing component, so it is built and disposed on the EDT.
    val pane = onEdt { RfsPane(project) }
    try {
      val driver = DriverManager.getDriverById(project, conn.innerId)!!
      val path = driver.createRfsPath("work/dir/")
      // Loads the root and then the children of every ancestor of the path. For "work/dir/" that
      // means "work/" and then the root, so the tree holds a node for the path before it is
      // selected.
      driver.fileInfoManager.getFileInfo(driver.root, false)
      generateSequence(path.parent) { it.parent }.forEach { driver.fileInfoManager.getChildrenResult(it, true) }
      onEdt {
        pane.tree.selectionPath = pane.treeModel.getTreePath(conn.innerId, path)
        val action = ActionManager.getInstance().getAction("BigDataTools.Sftp.StartSshSession")
        // Runs the action as the pane's popup menu would, with the tree as its context, so the
        // action reads the selected path.
        ActionUi.perform(action, action.templatePresentation.clone(), RfsActionPlaces.RFS_PANE_POPUP, pane.tree, null)
      }
      val terminal = TerminalToolWindowManager.getInstance(project)
      waitFor("terminal") { onEdt { terminal.tabs.tabCount } == 1 }
      val console = onEdt { all(terminal.tabs.getComponentAt(0)) }
      onEdt {
        // Types a command into the console's single input field and fires its action event, as
        // pressing Enter would.
        console.filterIsInstance<JTextField>().single().apply { text = "echo cwd=$(pwd)" }.postActionEvent()
      }
      val output = console.filterIsInstance<JTextArea>().single()
      // `folder` is the absolute path of served/work/dir. Seeing it after "cwd=" proves the shell
      // started there, not in the home folder.
      waitFor("pwd") { "cwd=$folder\n" in onEdt { output.text } }
    }
    finally {
      onEdt { Disposer.dispose(pane) }
      HostProjects.closeProject(project, false)
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  @Test
  fun sftpViewerDiffsRevertsAndUploadsTheTypedText() {
    // Turns on the internal features for this test only; `finally` clears the property.
    System.setProperty("bdt.internal.features", "true")
    System.setProperty("idea.config.path", Files.createTempDirectory("sftp-config").toString())
    Files.writeString(served.resolve("viewer.txt"), "first")
    val conn = connection()
    val window = Launcher.start(Files.createTempDirectory("sftp-project"))
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val driver = DriverManager.getDriverById(window.project, conn.innerId)!!
      val info = driver.getFileStatus(driver.createRfsPath("viewer.txt"), true).resultOrThrow()!!
      FileTypeViewerManager.getInstance(window.project).openViewer(info, true)
      val editors = FileEditorManager.getInstance(window.project) as HostEditors
      // The viewer's toolbar: its buttons have icons only
      var buttons = emptyList<ActionButton>()
      waitFor("toolbar") {
        // The viewer's buttons are told apart from others by having no text. The loop waits until
        // the save-all icon is among them, which shows the toolbar is built.
        buttons = onEdt { all(editors.component).filterIsInstance<ActionButton>() }.filter { it.presentation.text.isNullOrEmpty() }
        buttons.any { it.presentation.icon === AllIcons.Actions.Menu_saveall }
      }
      // Buttons are matched by icon identity, and `single` fails if two buttons share an icon.
      fun click(icon: Any) = onEdt { buttons.single { it.presentation.icon === icon }.doClick() }
      val file = editors.openFiles.single { it.name == "viewer.txt" }
      val document = onEdt { (editors.getEditors(file).filterIsInstance<BdiDecoratableEditor>().single().delegate as TextEditor).editor.document }

      onEdt { document.setText("second") }
      // The diff window is titled with the file name. It shows the remote text "first" beside the
      // typed text "second".
      click(AllIcons.Actions.Diff)
      val diff = onEdt { Window.getWindows().single { it is JFrame && it.isShowing && it.title == "viewer.txt" } }
      assertEquals(listOf("first", "second"), onEdt { all(diff).filterIsInstance<JTextArea>().map { it.text } })
      onEdt { diff.dispose() }
      // Revert brings back the remote content "first" and drops the typed change.
      click(AllIcons.Actions.Rollback)
      assertEquals("first", onEdt { document.text })

      onEdt { document.setText("third") }
      // Saving uploads the typed text. The viewer then stores it as the remote content, so later
      // diffs compare against "third".
      click(AllIcons.Actions.Menu_saveall)
      waitFor("upload") { Files.readString(served.resolve("viewer.txt")) == "third" }
      waitFor("remote content") {
        file.getUserData(SftpFileTypeViewer.REMOTE_CONTENT)?.let { String(it) } == "third"
      }
    }
    finally {
      System.clearProperty("bdt.internal.features")
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }
}
