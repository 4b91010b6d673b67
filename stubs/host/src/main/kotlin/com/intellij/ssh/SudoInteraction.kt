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
 * password from [provider] until sudo lets the command run; the prompts are left out of the error stream.
 */
fun interactWithSudoOverSsh(process: Process, info: RunViaSudoInfo, provider: PasswordStringProvider): Process {
  val err = process.errorStream
  val seen = ByteArrayOutputStream()
  val prompt = info.prompt.toByteArray()
  var asked = 0
  // sudo writes its prompt on the error stream and then waits: read byte by byte until the command itself starts
  // (stdout shows data, the process ends, or stderr gives something that is not the prompt)
  while (true) {
    if (seen.size() >= prompt.size && seen.toByteArray().takeLast(prompt.size) == prompt.toList()) {
      val password = provider.provide(asked > 0) ?: run { process.destroy(); return process }
      if (asked > 0) provider.previousPasswordWasWrong()
      asked++
      process.outputStream.write((password + "\n").toByteArray())
      process.outputStream.flush()
      seen.reset()
      continue
    }
    if (asked > 0 && seen.size() == 0 && (process.inputStream.available() > 0 || !process.isAlive)) break
    if (err.available() == 0) {
      if (!process.isAlive && err.available() == 0) break
      if (asked > 0 && seen.size() == 0) {
        Thread.sleep(20)
        if (process.inputStream.available() > 0) break
        continue
      }
      if (asked == 0 && seen.size() == 0 && process.inputStream.available() > 0) break
      Thread.sleep(5)
      continue
    }
    val b = err.read()
    if (b < 0) break
    seen.write(b)
    if (b == '\n'.code) {
      // sudo's "Sorry, try again." lines are consumed; anything else belongs to the command
      if (String(seen.toByteArray()).startsWith("Sorry")) seen.reset() else break
    }
  }
  val rest = seen.toByteArray()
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
