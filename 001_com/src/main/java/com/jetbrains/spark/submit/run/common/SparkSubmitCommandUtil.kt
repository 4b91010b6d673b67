package com.jetbrains.spark.submit.run.common

import com.intellij.execution.configurations.GeneralCommandLine

object SparkSubmitCommandUtil {
  /**
   * Without a shell the submit command runs as it is. With one, the before-script and the submit command go as one
   * script to it: shell [interactive key] -c "before<separator>spark-submit ...".
   */
  fun createCommandLine(
    shell: List<String>?,
    interactiveKey: String?,
    beforeScript: String?,
    separator: String,
    command: List<String>
  ): GeneralCommandLine {
    if (shell == null) return GeneralCommandLine(command)
    val script = listOfNotNull(beforeScript, command.joinToString(" ") { shellQuote(it) }).joinToString(separator)
    val executable = shell.first()
    val options = listOfNotNull(interactiveKey?.takeIf { it.isNotBlank() }) + shell.drop(1)
    return GeneralCommandLine(listOf(executable) + options + script)
  }

  /** The argument as one POSIX shell word: in single quotes unless it holds only plain characters. */
  fun shellQuote(argument: String): String =
    if (argument.isNotEmpty() && argument.all { it.isLetterOrDigit() || it in "_./:=,@%+-" }) argument
    else "'" + argument.replace("'", "'\\''") + "'"
}
