// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.ExecutionException
import com.intellij.execution.RunManagerEx
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.EditConfigurationsDialog
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.JTextPane
import javax.swing.SwingUtilities
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

/** Run > a run configuration: its checks, its before-run tasks, then its process with the output in a console tab. */
object HostRunner {
  /** Runs the configuration; call off the EDT. Throws when a check fails, a before-run task refuses or the start fails. */
  @JvmStatic
  fun run(configuration: RunConfiguration): RunConsole {
    // Any exception from these checks stops the run, a RuntimeConfigurationWarning included, while
    // the IDE stops only on errors and lets a run go ahead on warnings.
    configuration.checkConfiguration()
    configuration.checkSettingsBeforeRun()
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    val environment = ExecutionEnvironment(executor, configuration.project, configuration)
    for (task in RunManagerEx.getInstanceEx(configuration.project).getBeforeRunTasks(configuration).filter { it.isEnabled }) {
      val provider = BeforeRunTaskProvider.EP_NAME.extensionList.firstOrNull { it.id == task.providerId }
                     ?: throw ExecutionException("No provider for the before-run task ${task.providerId}")
      if (!provider.executeTaskOfId(DataContext.EMPTY_CONTEXT, configuration, environment, task)) {
        throw ExecutionException("'${provider.name}' failed before running '${configuration.name}'")
      }
    }
    val state = configuration.getState(executor, environment) ?: throw ExecutionException("'${configuration.name}' cannot run")
    // Runs the state directly with the executor alone, where the IDE picks a ProgramRunner for the
    // executor and configuration and lets it start the process.
    val handler = state.execute(executor)
    val console = RunConsole(configuration.name, handler)
    RunConsoles.show(configuration.project, console)
    handler.startNotify()
    return console
  }

  /** As run, on a pooled thread; failures show as an error message. */
  fun runInBackground(configuration: RunConfiguration) {
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        run(configuration)
      }
      catch (e: Exception) {
        val message = (e as? ConfigurationException)?.message ?: e.message ?: e.toString()
        SwingUtilities.invokeLater { Messages.showErrorDialog(configuration.project, message, "Run '${configuration.name}'") }
      }
    }
  }

  /** The host's Run menu: the configurations of the project and Edit Configurations. */
  fun menu(project: Project): JMenu = JMenu("Run").apply {
    add(JMenuItem("Edit Configurations...").apply { addActionListener { EditConfigurationsDialog(project, null).show() } })
    add(JMenu("Run Configuration").apply {
      addMenuListener(object : javax.swing.event.MenuListener {
        override fun menuSelected(e: javax.swing.event.MenuEvent) {
          removeAll()
          for (c in RunManagerEx.getInstanceEx(project).allConfigurationsList) {
            add(JMenuItem("Run '${c.name}'").apply { addActionListener { runInBackground(c) } })
          }
        }

        override fun menuDeselected(e: javax.swing.event.MenuEvent) {}
        override fun menuCanceled(e: javax.swing.event.MenuEvent) {}
      })
    })
  }
}

/** The console of one run: the process output (stderr in red, the host's lines in grey) and a Stop button. */
class RunConsole(val title: String, val handler: ProcessHandler) {
  private val buffer = StringBuffer()
  val textPane = JTextPane().apply {
    isEditable = false
    font = Font(Font.MONOSPACED, Font.PLAIN, 12)
  }
  val component = JPanel(BorderLayout()).apply {
    add(JPanel(BorderLayout()).apply {
      add(JButton("Stop").apply { addActionListener { handler.destroyProcess() } }, BorderLayout.WEST)
    }, BorderLayout.NORTH)
    add(JScrollPane(textPane), BorderLayout.CENTER)
  }

  init {
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        buffer.append(event.text)
        val style = SimpleAttributeSet()
        when (outputType) {
          ProcessOutputTypes.STDERR -> StyleConstants.setForeground(style, Color(0xB0, 0, 0))
          ProcessOutputTypes.SYSTEM -> StyleConstants.setForeground(style, Color.GRAY)
        }
        SwingUtilities.invokeLater { textPane.document.insertString(textPane.document.length, event.text, style) }
      }
    })
  }

  /** All the output so far. */
  fun text(): String = buffer.toString()
}

/** The Run window: a tab per run. */
object RunConsoles {
  private var frame: JFrame? = null
  private val tabs = JTabbedPane()

  fun show(project: Project, console: RunConsole) = SwingUtilities.invokeLater {
    val window = frame ?: JFrame("Run - ${project.name}").also {
      it.contentPane.add(tabs)
      it.size = Dimension(900, 500)
      it.defaultCloseOperation = JFrame.HIDE_ON_CLOSE
      frame = it
    }
    tabs.addTab(console.title, console.component)
    tabs.selectedComponent = console.component
    window.isVisible = true
  }
}
