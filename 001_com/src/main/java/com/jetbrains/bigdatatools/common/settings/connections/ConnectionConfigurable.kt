/*
 * Base class for a connection's settings page. A subclass supplies a SettingsPanelCustomizer whose
 * field list drives the page: reset fills the fields from the connection, isModified and
 * getModifiedKeys compare the fields with it, and apply validates and then writes the fields into
 * it. The panel is built once and may carry a Test button. The button runs the test on a pooled
 * thread, against a copy holding the current field values, and shows the status back on the UI
 * thread.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsBase
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.defaultui.TestingInProcess
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.toPresentableText
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingUtilities

abstract class ConnectionConfigurable<D : ConnectionData>(val connectionData: D,
                                                          val project: Project,
                                                          val icon: Icon?) : Configurable {
  /**
   * Parent of every test session; disposed in disposeUIResources.
   */
  val disposable: Disposable = Disposer.newDisposable("ConnectionConfigurable")

  /**
   * Created on first use; the field lists below come from it and are shared by every method.
   */
  private val customizer: SettingsPanelCustomizer<D> by lazy { createSettingsCustomizer() }
  private val defaultFields: List<WrappedComponent<in D>> by lazy { customizer.getDefaultFields() }
  private val fields: List<WrappedComponent<in D>> by lazy { defaultFields + customizer.getAdditionalFields() }
  /**
   * Cached, so createComponent returns the same panel on every call.
   */
  private var panel: JComponent? = null
  private val statusLabel = JLabel()
  /**
   * The current test session; a result is shown only if its session is still this one.
   */
  private var testDisposable: Disposable? = null

  abstract fun createSettingsCustomizer(): SettingsPanelCustomizer<D>

  open fun createConnectionTesting(): ConnectionTesting<D>? =
    if (connectionData is RemoteFsDriverProvider) RfsConnectionTestingBase(project, customizer) else null

  override fun getDisplayName(): String = connectionData.name

  override fun createComponent(): JComponent = panel ?: MigPanel().apply {
    block(customizer.getDefaultComponent(defaultFields, connectionData))
    customizer.getAdditionalComponent(connectionData)?.let { block(it) }
    val testing = createConnectionTesting()
    if (testing != null) {
      val testButton = JButton(MessagesBundle.message("connection.test.button"))
      testButton.addActionListener { runTest(testing) }
      // The MigLayout "split 2" constraint puts the button and the status label in one cell; the
      // label grows and ends the row.
      add(testButton, "split 2")
      add(statusLabel, UiUtil.pushXGrowXWrap)
    }
    customizer.getBottomComponent()?.let { block(it) }
  }.also { panel = it }

  /**
   * The keys of the fields whose value differs from the given connection.
   */
  fun getModifiedKeys(conn: D = connectionData): List<ModificationKey> = fields.filter { it.isModified(conn) }.map { it.key }

  override fun isModified(): Boolean = fields.any { it.isModified(connectionData) }

  /**
   * Refuses the page while one of its fields' validators reports an error.
   */
  fun validate() {
    // Only the first error is reported; throwing stops apply before any field is written.
    customizer.validationErrors.firstOrNull()?.let { throw ConfigurationException(it.message) }
  }

  override fun apply() {
    validate()
    // Writes into connectionData itself, which in ConnectionsConfigurable is a copy of the stored
    // connection.
    fields.forEach { it.apply(connectionData) }
  }

  override fun reset() {
    // Overwrites the fields from the data, dropping unsaved edits.
    fields.forEach { it.init(connectionData) }
  }

  override fun disposeUIResources() {
    testDisposable?.let { Disposer.dispose(it) }
    Disposer.dispose(disposable)
  }

  private fun runTest(testing: ConnectionTesting<D>) {
    // Ends the previous session, so a result it delivers late is ignored.
    testDisposable?.let { Disposer.dispose(it) }
    val sessionDisposable = Disposer.newDisposable("ConnectionTesting")
    Disposer.register(disposable, sessionDisposable)
    testDisposable = sessionDisposable
    // Tests a copy carrying the unsaved field values, so testing never changes the page's data.
    val testData = ConnectionSettingsBase.copyOf(connectionData)
    fields.forEach { it.apply(testData) }
    showStatus(TestingInProcess)
    // The callback may come from any thread, so it moves to the UI thread. The identity check
    // drops late results: if test A is followed by test B, A's result finds B's session current
    // and is not shown.
    val session = ConnectionTestingSession(testData, ModalityState.current(), sessionDisposable) { status ->
      SwingUtilities.invokeLater {
        if (testDisposable === sessionDisposable) showStatus(status)
      }
    }
    // Runs off the UI thread, so a slow connection does not freeze the page.
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        testing.runTest(session)
      }
      catch (t: Throwable) {
        // An exception turns into an error status instead of being lost on the pooled thread.
        session.callback(ConnectionError(t, t.toPresentableText()))
      }
    }
  }

  private fun showStatus(status: ConnectionStatus) {
    // Null parts are left out: "A" and "B" give "A: B", and "A" alone gives "A".
    statusLabel.text = listOfNotNull(status.shortDescription, status.additionalErrorDescription).joinToString(": ")
    statusLabel.icon = status.icon
    statusLabel.foreground = status.color
    statusLabel.toolTipText = status.error?.toPresentableText()
  }
}
