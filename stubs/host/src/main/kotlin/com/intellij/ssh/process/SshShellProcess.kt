// Stand-in for the host, written from this project's calls.
package com.intellij.ssh.process

import com.intellij.ssh.channels.ShellChannel
import java.io.InputStream
import java.io.OutputStream

/** The remote shell of a [ShellChannel] as a local process: its output and error merged by the terminal. */
class SshShellProcess(val channel: ShellChannel) : Process() {
  override fun getOutputStream(): OutputStream = channel.shell.outputStream
  override fun getInputStream(): InputStream = channel.shell.inputStream
  override fun getErrorStream(): InputStream = channel.shell.errorStream
  override fun waitFor(): Int {
    channel.shell.join()
    return exitValue()
  }

  override fun exitValue(): Int = if (channel.shell.isOpen) throw IllegalThreadStateException() else 0
  override fun isAlive(): Boolean = channel.shell.isOpen
  override fun destroy() = channel.close()
}
