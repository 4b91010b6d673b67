// Stand-in for the host, written from this project's calls.
package com.intellij.ssh

import java.util.UUID

/**
 * One command run through sudo: [prompt] is the unique password prompt that [interactWithSudoOverSsh] answers, and
 * [started] the line the command writes on its error stream once sudo has let it run.
 */
class RunViaSudoInfo private constructor(private val id: String) {
  var sudoCommand: String = "sudo"

  val prompt: String = "[sudo-$id] "

  val started: String = "[started-$id]"

  /** `sudo -S -p <prompt> sh -c '<command>'`: sudo reads the password from the standard input after the prompt. */
  fun patchCommand(command: String): String {
    val script = "echo '$started' >&2; $command"
    return "$sudoCommand -S -p '$prompt' sh -c '${script.replace("'", "'\\''")}'"
  }

  companion object {
    fun random(): RunViaSudoInfo = RunViaSudoInfo(UUID.randomUUID().toString())
  }
}
