/*
 * Runs File > New Project through the real menus and dialogs of a launched IDE, once for Maven and
 * once for Gradle. For each one, the test opens the wizard, checks that the Spark template is
 * selected, and fills in the name and location. On the second step it picks the build system and
 * replaces the default group id. It then clicks Create, waits for the files on disk and checks
 * their content. Components are found on the EDT by type, visibility and text, because the dialogs
 * offer no other handles.
 */
package com.jetbrains.bigdatatools.wizard

import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.waitFor
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Frame
import java.awt.Window
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JList
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** File > New Project > Spark, as a user runs it: a Maven and a Gradle project written to disk with the sample main class. */
class SparkProjectWizardTest {
  /**
   * Only showing components count, so lookups by order or text skip components that are not
   * visible.
   */
  private inline fun <reified T : Component> JDialog.showing(): List<T> = components(this).filterIsInstance<T>().filter { it.isShowing }

  private fun JDialog.click(text: String) = showing<AbstractButton>().first { it.text == text }.doClick()

  @Test
  fun `the wizard creates Spark projects for Maven and Gradle`(@TempDir folder: Path, @TempDir config: Path) {
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      // Each pass opens the wizard anew and writes to its own folder named after the build system,
      // e.g. "spark-maven".
      for ((buildSystem, buildFile) in listOf("Maven" to "pom.xml", "Gradle" to "build.gradle")) {
        val name = "spark-${buildSystem.lowercase()}"
        val target = folder.resolve(name).toFile()
        val file = window.frame.jMenuBar.getMenu(0)
        val item = (0 until file.itemCount).mapNotNull { file.getItem(it) }.first { it.text == "New Project..." }
        // `invokeLater`, not `onEdt`, lets the test thread go on while the click opens the dialog.
        // The thread then polls until the dialog shows.
        SwingUtilities.invokeLater { item.doClick() }
        waitFor("the New Project dialog") { wizard() != null }
        val dialog = wizard()!!
        onEdt {
          assertEquals("Spark", (dialog.showing<JList<*>>().single().selectedValue as SparkProjectTemplate).name)
          // Relies on order: the first showing text field is the name and the second is the
          // location.
          val (nameField, locationField) = dialog.showing<JTextField>()
          nameField.text = name
          locationField.text = target.path
          dialog.click("Next")
        }
        onEdt {
          // The build-system combo is recognized by the type of its selected item, and the wanted
          // entry by its presentable name.
          val buildSystems = dialog.showing<JComboBox<*>>().first { it.selectedItem is BuildSystemBasedStructureProviderFactory }
          buildSystems.selectedItem = (0 until buildSystems.itemCount).map { buildSystems.getItemAt(it) }
            .first { (it as BuildSystemBasedStructureProviderFactory).presentableName() == buildSystem }
          // The group-id field is found by its default "org.example". The build file is later
          // checked for "com.example".
          dialog.showing<JTextField>().first { it.text == "org.example" }.text = "com.example"
        }
        SwingUtilities.invokeLater { dialog.click("Create") }
        // Done means the dialog has closed and the sample class exists; the build file is read
        // only after that.
        waitFor("the $buildSystem project") { !dialog.isShowing && target.resolve("src/main/java/SparkApp.java").exists() }
        val build = target.resolve(buildFile).readText()
        assertContains(build, "spark-sql_2.12")
        assertContains(build, "com.example")
        assertContains(target.resolve("src/main/java/SparkApp.java").readText(), "SparkSession.builder().appName(\"$name\")")
        if (buildSystem == "Maven") assertContains(build, "<artifactId>$name</artifactId>")
        else assertEquals("rootProject.name = '$name'", target.resolve("settings.gradle").readText().trim())
      }
      // Any failure the launched IDE recorded during both runs fails the test.
      assertTrue(Launcher.failures().isEmpty(), Launcher.failures().toString())
    }
    finally {
      // Disposes all frames on the EDT before restarting the launcher, so later tests start
      // without windows.
      onEdt { Frame.getFrames().forEach { it.dispose() } }
      Launcher.restart()
    }
  }

  private fun wizard() = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.title == "New Project" && it.isShowing }
}
