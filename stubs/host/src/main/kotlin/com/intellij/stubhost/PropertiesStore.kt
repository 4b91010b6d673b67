// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

/** PropertiesComponent files: `options/properties.properties`, and the same name in each project's state folder. */
object PropertiesStore {
  private val components = HashMap<Path, PropertiesComponent>()
  private val contents = HashMap<Path, Properties>()

  fun forProject(project: Project?): PropertiesComponent = synchronized(this) {
    // Values are kept in plain properties files. IntelliJ keeps PropertiesComponent values in its
    // XML workspace and options files instead.
    val file = StateStore.projectDir(project).resolve("properties.properties")
    components.getOrPut(file) {
      val properties = Properties()
      if (Files.exists(file)) Files.newBufferedReader(file).use { properties.load(it) }
      contents[file] = properties
      PropertiesComponent(properties) { save(file) }
    }
  }

  private fun save(file: Path) {
    val properties = synchronized(this) { contents[file] } ?: return
    Files.createDirectories(file.parent)
    synchronized(properties) { Files.newBufferedWriter(file).use { properties.store(it, null) } }
  }

  fun saveAll() = synchronized(this) { contents.keys.toList() }.forEach { save(it) }

  fun reset() = synchronized(this) {
    components.clear()
    contents.clear()
  }
}
