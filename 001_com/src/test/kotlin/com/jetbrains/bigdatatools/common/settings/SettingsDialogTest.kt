/*
 * Drives the host's Settings dialog end to end through Swing, as a user would, and then checks
 * what the connection manager, the SSH configurations and the search filter hold. Each test runs
 * inside settings(), which points the host's config path at a temporary folder, starts the host
 * and builds a Driver. Building the Driver opens the dialog from the File menu, and the finally
 * block of settings() closes everything and restarts the host. Driver finds components by their
 * visible text and makes each Swing change on the EDT through onEdt, while the test thread waits
 * and asserts. Assertions read connections back from RfsConnectionDataManager, so they see what
 * Apply or OK stored.
 */
package com.jetbrains.bigdatatools.common.settings

import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.stubhost.Launcher
import com.intellij.stubhost.ProjectWindow
import com.jetbrains.bigdatatools.common.connection.tunnel.BdtSshTunnelService
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.rfs.settings.local.RfsLocalConnectionData
import org.apache.sshd.common.config.keys.KeyUtils
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionGroup
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Window
import java.awt.event.MouseEvent
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyPairGenerator
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JTextField
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.text.JTextComponent
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** The host's Settings dialog as a user drives it: the project window's File > Settings, then its pages by their texts. */
class SettingsDialogTest {
  /**
   * Wraps one open Settings dialog, and building it is what opens the dialog, so each Driver
   * instance owns exactly one dialog for the life of a test.
   */
  private class Driver(val window: ProjectWindow) {
    /**
     * The click is queued with invokeLater rather than run through a synchronous EDT call, so the
     * test thread returns at once and can poll for the dialog even if showing the dialog does not
     * return until it closes.
     */
    val dialog: JDialog = run {
      // Takes the first menu of the frame's menu bar as the File menu; first() throws
      // NoSuchElementException if no item there reads exactly "Settings...".
      val file = window.frame.jMenuBar.getMenu(0)
      val item = (0 until file.itemCount).mapNotNull { file.getItem(it) }.first { it.text == "Settings..." }
      SwingUtilities.invokeLater { item.doClick() }
      // Polls until a showing dialog titled "Settings" exists, so the property below is read only
      // after the dialog is on screen.
      waitFor("the Settings dialog") { settingsDialog() != null }
      settingsDialog()!!
    }

    /**
     * Matches only dialogs that are both titled "Settings" and showing, so a hidden or already
     * disposed Settings dialog from an earlier run is not picked up.
     */
    private fun settingsDialog() = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.title == "Settings" && it.isShowing }

    /**
     * Filters whatever components() yields under root down to type T; the lookup helpers below all
     * build on this.
     */
    inline fun <reified T : Component> all(root: Component): List<T> = components(root).filterIsInstance<T>()

    /** The first showing component of the type that the predicate accepts, in the dialog or its popups; call on the EDT. */
    inline fun <reified T : Component> find(crossinline predicate: (T) -> Boolean): T =
      (listOf(dialog) + dialog.ownedWindows).flatMap { all<T>(it) }.first { it.isShowing && predicate(it) }

    /**
     * Clicks the first showing button whose text matches exactly, on the EDT; it throws if no such
     * button is visible, so a typo in a label fails the test right away.
     */
    fun click(text: String) = onEdt { find<AbstractButton> { it.text == text }.doClick() }

    /**
     * Returns the component that the label's labelFor points at, so this lookup works only for
     * fields whose page links a label to them.
     */
    fun field(label: String): Component = find<JLabel> { it.text == label }.labelFor

    /**
     * A TextFieldWithBrowseButton is written through its inner text field. Any other field is cast
     * to JTextComponent, so a combo box or checkbox here throws ClassCastException.
     */
    fun type(label: String, text: String) = onEdt {
      when (val field = field(label)) {
        is TextFieldWithBrowseButton -> field.textField.text = text
        else -> (field as JTextComponent).text = text
      }
    }

    /**
     * Picks the first showing tree with a visible row of that name and selects that row. rowCount
     * counts only expanded rows, so a node under a collapsed parent is not found.
     */
    fun select(name: String) = onEdt {
      val tree = find<JTree> { tree -> (0 until tree.rowCount).any { tree.getPathForRow(it).lastPathComponent.toString() == name } }
      tree.setSelectionRow((0 until tree.rowCount).first { tree.getPathForRow(it).lastPathComponent.toString() == name })
    }

    /**
     * The page tree is the one whose root node holds "Settings". The cast assumes the root is a
     * DefaultMutableTreeNode, and unlike find() this does not check that the tree is showing.
     */
    val settingsTree: JTree get() = all<JTree>(dialog).first { (it.model.root as DefaultMutableTreeNode).userObject == "Settings" }

    /**
     * Lists the labels of the rows currently visible in the page tree, so after a search it
     * reflects only the filtered pages.
     */
    fun pages(): List<String> = onEdt { settingsTree.let { tree -> (0 until tree.rowCount).map { tree.getPathForRow(it).lastPathComponent.toString() } } }
  }

  /**
   * The config path must be set before Launcher.start so the host keeps its settings in the
   * temporary folder. The finally block disposes any leftover Settings dialog, for example after a
   * failed assertion, then closes the window, clears the scripted message answers and restarts the
   * host, so the next test starts clean.
   */
  private fun settings(folder: Path, config: Path, drive: Driver.() -> Unit) {
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      Driver(window).drive()
    }
    finally {
      onEdt { Window.getWindows().filterIsInstance<JDialog>().filter { it.title == "Settings" }.forEach { it.dispose() } }
      Launcher.onEdt { window.close() }
      Messages.testAnswers = null
      Launcher.restart()
    }
  }

  /**
   * The !! makes a missing manager service fail the test with a NullPointerException instead of a
   * null-safe no-op.
   */
  private val manager get() = RfsConnectionDataManager.getInstance()!!

  @Test
  fun `a local folder connection added in Settings keeps its root, tests it and takes edits`(@TempDir folder: Path, @TempDir config: Path) =
    settings(folder, config) {
      // The root folder is created separately from the temp folder the host starts in, so the
      // connection points somewhere outside the project.
      val root = Files.createTempDirectory("local-root").toFile()
      select(MessagesBundle.message("connections.settings.display.name"))
      click(MessagesBundle.message("connections.settings.add"))
      // The Add button opens a popup menu; find() searches the dialog's owned windows too, so the
      // group's menu item can be found there.
      onEdt { find<JMenuItem> { it.text == MessagesBundle.message("connection.group.name.local") }.doClick() }
      type(CommonSettingsKeys.NAME_KEY.label, "docs")
      type(CommonSettingsKeys.ROOT_PATH_KEY.label, root.path)
      click(MessagesBundle.message("connection.test.button"))
      // The connection test runs asynchronously, so the label showing ConnectionSuccessful's short
      // description is polled on the EDT instead of checked once.
      waitFor("the test result") { onEdt { all<JLabel>(dialog).any { it.text == ConnectionSuccessful().shortDescription } } }
      // Apply stores the connection and leaves the dialog open, so the same dialog is used below
      // to edit it.
      click("Apply")
      // single fails if no local connection or more than one local connection is named "docs",
      // which would show that Apply saved a duplicate.
      val added = manager.getConnections(window.project).filterIsInstance<RfsLocalConnectionData>().single { it.name == "docs" }
      assertEquals(root.path, added.rootPath)

      select("docs")
      val other = File(root, "sub").apply { mkdir() }
      type(CommonSettingsKeys.ROOT_PATH_KEY.label, other.path)
      click("OK")
      // The lookup by innerId proves that OK updated the same connection in place rather than
      // adding a new one with the edited root.
      assertEquals(other.path, (manager.getConnectionById(window.project, added.innerId) as RfsLocalConnectionData).rootPath)
    }

  @Test
  fun `OK refuses a connection whose page reports an invalid field`(@TempDir folder: Path, @TempDir config: Path) =
    settings(folder, config) {
      // Every message box is answered OK and recorded in Messages.shown; clearing the list first
      // means the assertion below sees only this test's messages.
      Messages.testAnswers = java.util.function.Function { Messages.OK }
      synchronized(Messages.shown) { Messages.shown.clear() }
      select(MessagesBundle.message("connections.settings.display.name"))
      click(MessagesBundle.message("connections.settings.add"))
      onEdt { find<JMenuItem> { it.text == HdfsMessagesBundle.message("group.name.hdfs.java") }.doClick() }
      // A single space is blank, so the name validator must reject it even though the field is not
      // empty.
      type(CommonSettingsKeys.NAME_KEY.label, " ")
      click("OK")
      // Exactly one message, the not-empty error, must be shown; the dialog must stay open and no
      // HDFS connection may be saved.
      assertEquals(listOf(MessagesBundle.message("validator.notEmpty")), synchronized(Messages.shown) { Messages.shown.toList() })
      assertTrue(dialog.isShowing)
      assertTrue(manager.getConnections(window.project).none { it is HdfsJavaConnectionData })

      // After the name is corrected, the same OK must close the dialog and store exactly one HDFS
      // connection named "cluster".
      type(CommonSettingsKeys.NAME_KEY.label, "cluster")
      click("OK")
      assertFalse(dialog.isShowing)
      assertEquals("cluster", manager.getConnections(window.project).single { it is HdfsJavaConnectionData }.name)
    }

  @Test
  fun `the HDFS page lists the JAAS entries of the file the Kerberos page names`(@TempDir folder: Path, @TempDir config: Path) {
    // The JAAS file declares two entries, Client and Server, which are the names the combo box
    // must list later.
    val jaas = Files.createTempFile("jaas", ".conf").toFile().apply {
      writeText("Client {\n  com.sun.security.auth.module.Krb5LoginModule required useTicketCache=true;\n};\nServer {\n};\n")
    }
    settings(folder, config) {
      // The connection is added through the manager rather than the dialog, with Kerberos
      // authentication in its properties, so it is already in the connection list when that page
      // opens.
      manager.addConnection(null, HdfsJavaConnectionGroup().createBlankData().apply {
        name = "secure"
        groupId = HdfsJavaConnectionGroup.ID
        properties = "hadoop.security.authentication=kerberos"
      })
      select("Kerberos")
      // The checkbox text comes from com.jetbrains.bigdatatools.util.MessagesBundle, a different
      // bundle from the imported common one.
      onEdt { find<AbstractButton> { it.text == com.jetbrains.bigdatatools.util.MessagesBundle.message("kerberos.settings.checkbox.enable") }.doClick() }
      // The index picks the second showing browse field on the Kerberos page, so this depends on
      // the page's field order.
      onEdt { all<TextFieldWithBrowseButton>(dialog).filter { it.isShowing }[1].textField.text = jaas.path }
      click("Apply")

      select(MessagesBundle.message("connections.settings.display.name"))
      select("secure")
      click(HdfsSettingsConst.KINIT.label)
      // Choosing SUBJECT for the Kerberos type comes before the JAAS entry field is looked up.
      onEdt { (field(HdfsMessagesBundle.message("settings.hdfs.kerberos.type")) as JComboBox<*>).selectedItem = "SUBJECT" }
      val entries = onEdt { field(MessagesBundle.message("kerberos.connection.settings.jaas.entry.label")) as JComboBox<*> }
      onEdt {
        val refresh = find<JLabel> { it.text == MessagesBundle.message("common.refresh.tooltip") }
        // The refresh control is a JLabel, so a single-click MOUSE_RELEASED event is sent to it
        // directly instead of calling doClick.
        refresh.dispatchEvent(MouseEvent(refresh, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false))
      }
      // Waits until the combo box lists both entries, in the order they appear in the file.
      waitFor("the JAAS entries") { onEdt { (0 until entries.itemCount).map { entries.getItemAt(it) } } == listOf("Client", "Server") }
    }
  }

  @Test
  fun `an SSH configuration added in Settings survives a restart and its tunnel forwards`(@TempDir folder: Path, @TempDir config: Path) {
    // A fresh 2048-bit RSA key pair; the server trusts its public half and the saved SSH
    // configuration uses its private half.
    val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    val keyFile = Files.createTempFile("id_rsa", "").toFile()
    // Writes the private key in OpenSSH format with the comment "test" and no encryption options,
    // so it loads without a passphrase.
    keyFile.outputStream().use { OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(keys, "test", null, it) }
    // An embedded SSH server on loopback. Port 0 lets the system choose a free port, which
    // sshd.port reports once start() has run.
    val sshd = SshServer.setUpDefaultServer().apply {
      host = "127.0.0.1"
      port = 0
      keyPairProvider = SimpleGeneratorHostKeyProvider(Files.createTempDirectory("sshd").resolve("host.key"))
      // Only the user "tunnel" presenting exactly the generated public key is let in.
      publickeyAuthenticator = PublickeyAuthenticator { user, key, _ -> user == "tunnel" && KeyUtils.compareKeys(key, keys.public) }
      // Port forwarding is refused unless a filter allows it, so all forwarding is accepted here
      // for the tunnel to work.
      forwardingFilter = AcceptAllForwardingFilter.INSTANCE
      start()
    }
    // The tunnel's target also gets an ephemeral port. Its daemon thread accepts one connection,
    // writes "through" and closes the socket, which gives the reader below an end of stream.
    val target = ServerSocket(0)
    thread(isDaemon = true) { target.accept().use { it.getOutputStream().write("through".toByteArray()) } }
    try {
      settings(folder, config) {
        select("SSH Configurations")
        click("Add")
        type("Host:", "127.0.0.1")
        type("Port:", sshd.port.toString())
        type("User name:", "tunnel")
        // Selecting key-pair authentication makes the private key file below the credential that
        // gets saved.
        onEdt { (field("Authentication type:") as JComboBox<*>).selectedItem = AuthType.KEY_PAIR }
        type("Private key file:", keyFile.path)
        click("OK")
      }
      // The settings block has already restarted the host, so these values were reloaded from
      // disk, and single() requires exactly one saved configuration.
      val restored = SshConfigManager.getInstance(null).configs.single()
      assertEquals(listOf("127.0.0.1", sshd.port, "tunnel", AuthType.KEY_PAIR, keyFile.path),
                   listOf(restored.host, restored.port, restored.username, restored.authType, restored.keyPath))
      // assertNotNull both checks that a tunnel was created for the restored configuration and
      // returns the handler as non-null.
      val handler = assertNotNull(BdtSshTunnelService.createIfRequired(null, ConnectionSshTunnelData(true, restored.id),
                                                                       "http://127.0.0.1:${target.localPort}", "test", true))
      try {
        // The tunnelled URI carries the local forwarded port, which leads through sshd to the
        // target socket.
        val port = URI(handler.tunnelledUri).port
        // readBytes reads until the target thread closes its end, so the whole "through" reply
        // arrives.
        assertEquals("through", Socket("127.0.0.1", port).use { String(it.getInputStream().readBytes()) })
        // The server's key, new to known_hosts, is recorded there.
        assertTrue(File(System.getProperty("user.home"), ".ssh/known_hosts").readLines().any { it.startsWith("[127.0.0.1]:${sshd.port} ") })
      }
      finally {
        // Disposing the handler releases the tunnel even when an assertion above fails.
        Disposer.dispose(handler)
      }
    }
    finally {
      // The target socket and the SSH server are stopped and the host restarted once more, because
      // settings() restarted it before the tunnel was made.
      target.close()
      sshd.stop(true)
      Launcher.restart()
    }
  }

  @Test
  fun `the search field finds the connections page by a connection group's name`(@TempDir folder: Path, @TempDir config: Path) =
    settings(folder, config) {
      val connections = MessagesBundle.message("connections.settings.display.name")
      // Charts is listed before any search, so its absence below is caused by the filter.
      assertTrue("Charts" in pages())
      // The search field is found by its tooltip prefix because it has no label.
      onEdt { find<JTextField> { it.toolTipText?.startsWith("Search settings") == true }.text = "HDFS" }
      // "HDFS" names a connection group, not a page title, yet the filter keeps the connections
      // page, drops Charts and selects the connections page.
      assertTrue(connections in pages())
      assertFalse("Charts" in pages())
      assertEquals(connections, onEdt { settingsTree.lastSelectedPathComponent.toString() })
      // The two partial words "ssh conf" must narrow the tree to the single page "SSH
      // Configurations".
      onEdt { find<JTextField> { it.toolTipText?.startsWith("Search settings") == true }.text = "ssh conf" }
      assertEquals(listOf("SSH Configurations"), pages())
    }
}
