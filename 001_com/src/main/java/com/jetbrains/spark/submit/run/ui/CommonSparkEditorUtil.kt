/*
 * Helpers for the Spark submit editors: picking a build artifact in a dialog, and finding
 * main-class candidates in a jar. The jar scan reads each class file's bytes just far enough to
 * see its access flags and method signatures, without loading any class.
 */
package com.jetbrains.spark.submit.run.ui

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.packaging.artifacts.Artifact
import com.intellij.packaging.artifacts.ArtifactManager
import com.jetbrains.spark.submit.util.SparkMessagesBundle
import java.io.DataInputStream
import java.util.jar.JarFile

object CommonSparkEditorUtil {
  /** One of the project's build artifacts, the previous one first; null when there are none or on cancel. */
  fun selectSingleArtifact(project: Project, prevValue: String?): Artifact? {
    // Sorting on a boolean puts false first, so the previous artifact leads and the rest keep
    // their order.
    val artifacts = ArtifactManager.getInstance(project).artifacts.sortedBy { it.artifactName != prevValue }
    if (artifacts.isEmpty()) {
      Messages.showErrorDialog(project, SparkMessagesBundle.message("artifact.none"), SparkMessagesBundle.message("artifact.choose"))
      return null
    }
    val index = Messages.showDialog(project, SparkMessagesBundle.message("artifact.choose"), SparkMessagesBundle.message("artifact.choose"),
                                    artifacts.map { it.artifactName }.toTypedArray(), 0, null)
    // An index outside the list gives null rather than an exception.
    return artifacts.getOrNull(index)
  }

  /** The public classes of the jar with a public static void main(String[]), by name. */
  fun findMainClassesInJar(path: String, indicator: ProgressIndicator): List<String> = JarFile(path).use { jar ->
    jar.entries().asSequence()
      .filter { it.name.endsWith(".class") && it.name != "module-info.class" }
      .filter {
        // Checked for each class entry, so a cancelled indicator ends the scan.
        indicator.checkCanceled()
        DataInputStream(jar.getInputStream(it).buffered()).use { input -> hasMainMethod(input) }
      }
      .map { it.name.removeSuffix(".class").replace('/', '.') }
      .toList()
  }

  /** Reads a class file as far as its methods. */
  private fun hasMainMethod(input: DataInputStream): Boolean {
    if (input.readInt() != 0xCAFEBABE.toInt()) return false
    // Skips the minor and major version.
    input.skipBytes(4)
    val utf8 = HashMap<Int, String>()
    val count = input.readUnsignedShort()
    // Pool indices run from 1 to count - 1. Each tag's fixed size is skipped, and an unknown tag
    // ends the scan as "no main".
    var index = 1
    while (index < count) {
      when (input.readUnsignedByte()) {
        1 -> utf8[index] = input.readUTF()
        3, 4, 9, 10, 11, 12, 17, 18 -> input.skipBytes(4)
        5, 6 -> input.skipBytes(8).also { index++ } // long and double take two entries
        7, 8, 16, 19, 20 -> input.skipBytes(2)
        15 -> input.skipBytes(3)
        else -> return false
      }
      index++
    }
    // After the pool come the access flags, then the this-class and super-class indices, then the
    // interface table.
    val classAccess = input.readUnsignedShort()
    input.skipBytes(4)
    input.skipBytes(2 * input.readUnsignedShort())
    if (classAccess and 0x0001 == 0) return false
    // Each field is skipped: its access, name and descriptor (two bytes each), then its
    // attributes.
    repeat(input.readUnsignedShort()) {
      input.skipBytes(6)
      skipAttributes(input)
    }
    repeat(input.readUnsignedShort()) {
      val access = input.readUnsignedShort()
      val name = utf8[input.readUnsignedShort()]
      val descriptor = utf8[input.readUnsignedShort()]
      // 0x0009 is public plus static; the descriptor requires a single String[] parameter and a
      // void result.
      if (name == "main" && descriptor == "([Ljava/lang/String;)V" && access and 0x0009 == 0x0009) return true
      skipAttributes(input)
    }
    return false
  }

  /**
   * Each attribute has a two-byte name index and a four-byte length, followed by that many bytes.
   */
  private fun skipAttributes(input: DataInputStream) = repeat(input.readUnsignedShort()) {
    input.skipBytes(2)
    input.skipBytes(input.readInt())
  }
}
