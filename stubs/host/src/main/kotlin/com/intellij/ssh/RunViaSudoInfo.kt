// Stand-in for the host, written from this project's calls.
package com.intellij.ssh

import java.util.UUID

/** One command run through sudo: [prompt] is the unique password prompt that [interactWithSudoOverSsh] answers. */
class RunViaSudoInfo private constructor(val prompt: String) {
  var sudoCommand: String = "sudo"

  /** `sudo -S -p <prompt> sh -c '<command>'`: sudo reads the password from the standard input after the prompt. */
  fun patchCommand(command: String): String =
    "$sudoCommand -S -p '$prompt' sh -c '${command.replace("'", "'\\''")}'"

  companion object {
    fun random(): RunViaSudoInfo = RunViaSudoInfo("[sudo-${UUID.randomUUID()}] ")
  }
}
