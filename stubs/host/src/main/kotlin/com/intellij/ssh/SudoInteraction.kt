// Stand-in for the host, written from this project's calls.
package com.intellij.ssh

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.ui.Messages
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.SequenceInputStream

/**
 * Wraps a process started with [RunViaSudoInfo.patchCommand]: answers each sudo prompt on its error stream with a
 * password from [provider] until the command's start line shows that sudo let it run (or the process ends); the
 * prompts, sudo's "Sorry, try again." lines and the start line are left out of the error stream.
 */
fun interactWithSudoOverSsh(process: Process, info: RunViaSudoInfo, provider: PasswordStringProvider): Process {
  val err = process.errorStream
  val line = ByteArrayOutputStream()
  val kept = ByteArrayOutputStream()
  val prompt = info.prompt.toByteArray()
  var asked = 0
  while (true) {
    val b = err.read()
    if (b < 0) break
    line.write(b)
    val bytes = line.toByteArray()
    if (bytes.size >= prompt.size && bytes.takeLast(prompt.size) == prompt.toList()) {
      val password = provider.provide(asked > 0) ?: run { process.destroy(); return process }
      if (asked > 0) provider.previousPasswordWasWrong()
      asked++
      process.outputStream.write((password + "\n").toByteArray())
      process.outputStream.flush()
      line.reset()
      continue
    }
    if (b == '\n'.code) {
      line.reset()
      val text = String(bytes).trim()
      if (text == info.started) break
      if (text.isNotEmpty() && !text.startsWith("Sorry")) kept.write(bytes)
    }
  }
  kept.write(line.toByteArray())
  val rest = kept.toByteArray()
  return object : Process() {
    override fun getOutputStream(): OutputStream = process.outputStream
    override fun getInputStream(): InputStream = process.inputStream
    override fun getErrorStream(): InputStream = SequenceInputStream(rest.inputStream(), err)
    override fun waitFor(): Int = process.waitFor()
    override fun exitValue(): Int = process.exitValue()
    override fun destroy() = process.destroy()
    override fun isAlive(): Boolean = process.isAlive
  }
}

/** Asks the user for the sudo password in a dialog. */
class DialogSshSudoPasswordStringProvider(private val title: String, private val modalityState: ModalityState) :
  PasswordStringProvider {
  override fun provide(tellThatPreviousPasswordWasWrong: Boolean): String? {
    val message = (if (tellThatPreviousPasswordWasWrong) "Wrong password. " else "") + "Sudo password for $title:"
    var answer: String? = null
    ApplicationManager.getApplication().invokeAndWait({ answer = Messages.showInputDialog(null, message, "Sudo", null, "", null) },
                                                      modalityState)
    return answer
  }
}
