// Stand-in for the Terminal plug-in of the host, written from this project's calls.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities

/** The Terminal window: a plain Swing console tab per session (the process output above, a line to type below). */
class TerminalToolWindowManager private constructor() {
  val tabs = JTabbedPane()
  private val frame by lazy {
    JFrame("Terminal").apply {
      contentPane.add(tabs)
      setSize(700, 400)
      defaultCloseOperation = JFrame.HIDE_ON_CLOSE
    }
  }

  fun createNewSession(runner: AbstractTerminalRunner<*>) {
    val process = runner.createProcess(ShellStartupOptions())
    val output = JTextArea().apply { isEditable = false }
    val input = JTextField()
    input.addActionListener {
      process.outputStream.write((input.text + "\n").toByteArray())
      process.outputStream.flush()
      input.text = ""
    }
    // The output and the error stream (where a shell writes its prompt) go to the same console
    for (stream in listOf(process.inputStream, process.errorStream)) {
      Thread({
        val buffer = ByteArray(4096)
        while (true) {
          val n = stream.read(buffer)
          if (n < 0) break
          val text = String(buffer, 0, n, StandardCharsets.UTF_8)
          SwingUtilities.invokeLater { output.append(text) }
        }
      }, "Terminal ${runner.defaultTabTitle}").apply { isDaemon = true }.start()
    }
    val panel = JPanel(BorderLayout()).apply {
      add(JScrollPane(output), BorderLayout.CENTER)
      add(input, BorderLayout.SOUTH)
    }
    tabs.addTab(runner.defaultTabTitle, panel)
    tabs.selectedComponent = panel
    frame.isVisible = true
  }

  companion object {
    private val instances = ConcurrentHashMap<Project, TerminalToolWindowManager>()

    @JvmStatic
    fun getInstance(project: Project): TerminalToolWindowManager = instances.computeIfAbsent(project) { TerminalToolWindowManager() }
  }
}
